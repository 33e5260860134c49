package com.sybase.collections;

import com.sybase.afx.json.JsonArray;

import java.util.ArrayList;

/**
 * List of Boolean entries that may be null; a JSON null stays a null entry.
 */
public class NullableBooleanList extends ArrayList<Boolean> {

    public NullableBooleanList() {
        super();
    }

    public NullableBooleanList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableBooleanList fromJSON(Object array) {
        // Anything other than a JsonArray throws ClassCastException.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        NullableBooleanList list = new NullableBooleanList(jsonArray.size());
        for (Object o : jsonArray) {
            // A JSON null stays null. An entry that is not a Boolean, such as a number, throws
            // ClassCastException.
            list.add((Boolean) o);
        }
        return list;
    }
}
