package com.sybase.afx.json;

import com.sybase.afx.ApplicationException;

/**
 * A JSON text or stream that cannot be parsed. The message is set after construction.
 */
public class JsonException extends ApplicationException {

    private String __message;

    public JsonException() {
        super();
    }

    public void setMessage(String message) {
        __message = message;
    }

    /**
     * Null until setMessage is called; the superclass message is never used.
     */
    @Override
    public String getMessage() {
        return __message;
    }

    /**
     * Returns this so construction can be chained into a throw, as JsonReader.error does.
     */
    public JsonException finishInit() {
        return this;
    }
}
