package com.sybase.afx.json;

import java.util.ArrayList;

/**
 * A JSON array; toString gives its JSON text.
 */
public class JsonArray extends ArrayList<Object> {

    public JsonArray() {
        super();
    }

    public JsonArray(int capacity) {
        super(capacity);
    }

    @Override
    public String toString() {
        // Same formatter as JsonObject.toString, so nested values print alike.
        return JsonWriter.format(this);
    }
}
