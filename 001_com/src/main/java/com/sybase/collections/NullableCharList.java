package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.util.StringUtil;

import java.util.ArrayList;

/**
 * List of Character entries that may be null; a JSON null (an empty string too) stays a null entry.
 */
public class NullableCharList extends ArrayList<Character> {

    public NullableCharList() {
        super();
    }

    public NullableCharList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableCharList fromJSON(Object array) {
        // A null passes the cast and returns null below; any object that is not a JsonArray throws
        // ClassCastException here.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        NullableCharList list = new NullableCharList(jsonArray.size());
        for (Object o : jsonArray) {
            // Every element must be a String or null; any other type, a number say, throws
            // ClassCastException.
            list.add(StringUtil.getNullableChar((String) o));
        }
        return list;
    }
}
