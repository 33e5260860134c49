package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;

import java.util.ArrayList;

/**
 * List of BigDecimal entries that may be null; a JSON null stays a null entry.
 */
public class NullableDecimalList extends ArrayList<java.math.BigDecimal> {

    public NullableDecimalList() {
        super();
    }

    public NullableDecimalList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableDecimalList fromJSON(Object array) {
        // A null passes the cast and returns null below; any object that is not a JsonArray throws
        // ClassCastException here.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        // Sized to the array, so the loop never has to grow the backing store; order is kept.
        NullableDecimalList list = new NullableDecimalList(jsonArray.size());
        for (Object o : jsonArray) {
            list.add(JsonValue.getNullableDecimal(o));
        }
        return list;
    }
}
