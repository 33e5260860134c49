package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;

import java.util.ArrayList;

/**
 * List of BigInteger entries that may be null; a JSON null stays a null entry.
 */
public class NullableIntegerList extends ArrayList<java.math.BigInteger> {

    public NullableIntegerList() {
        super();
    }

    public NullableIntegerList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableIntegerList fromJSON(Object array) {
        // A null passes the cast and returns null below; any object that is not a JsonArray throws
        // ClassCastException here.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        // Sized to the array, so the loop never has to grow the backing store; order is kept.
        NullableIntegerList list = new NullableIntegerList(jsonArray.size());
        for (Object o : jsonArray) {
            list.add(JsonValue.getNullableInteger(o));
        }
        return list;
    }
}
