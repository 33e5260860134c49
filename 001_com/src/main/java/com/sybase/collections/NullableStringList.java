package com.sybase.collections;

import com.sybase.afx.json.JsonArray;

import java.util.ArrayList;

/**
 * List of String entries that may be null; a JSON null stays a null entry.
 */
public class NullableStringList extends ArrayList<String> {

    public NullableStringList() {
        super();
    }

    public NullableStringList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableStringList fromJSON(Object array) {
        // A null passes the cast and returns null below; any other non-JsonArray throws
        // ClassCastException.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        NullableStringList list = new NullableStringList(jsonArray.size());
        for (Object o : jsonArray) {
            // Elements are cast, not converted, so a number in the array throws
            // ClassCastException.
            list.add((String) o);
        }
        return list;
    }
}
