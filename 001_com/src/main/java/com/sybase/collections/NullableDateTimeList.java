package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;

import java.util.ArrayList;

/**
 * List of Timestamp entries that may be null; a JSON null stays a null entry.
 */
public class NullableDateTimeList extends ArrayList<java.sql.Timestamp> {

    public NullableDateTimeList() {
        super();
    }

    public NullableDateTimeList(int capacity) {
        super(capacity);
    }

    /**
     * A null array gives null.
     */
    public static NullableDateTimeList fromJSON(Object array) {
        // A null passes the cast and returns null below; any object that is not a JsonArray throws
        // ClassCastException here.
        JsonArray jsonArray = (JsonArray) array;
        if (jsonArray == null) {
            return null;
        }
        // Sized to the array, so the loop never has to grow the backing store; order is kept.
        NullableDateTimeList list = new NullableDateTimeList(jsonArray.size());
        for (Object o : jsonArray) {
            list.add(JsonValue.getNullableDateTime(o));
        }
        return list;
    }
}
