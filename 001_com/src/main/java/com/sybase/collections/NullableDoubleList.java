package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;

import java.util.ArrayList;

/**
 * List of Double entries that may be null; a JSON null stays a null entry.
 */
public class NullableDoubleList extends ArrayList<Double> {

    public NullableDoubleList() {
        super();
    }

    public NullableDoubleList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableDoubleList fromJSON(Object array) {
        // A null passes the cast and returns null below; any object that is not a JsonArray throws
        // ClassCastException here.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        // Sized to the array, so the loop never has to grow the backing store.
        NullableDoubleList list = new NullableDoubleList(jsonArray.size());
        for (Object o : jsonArray) {
            list.add(JsonValue.getNullableDouble(o));
        }
        return list;
    }
}
