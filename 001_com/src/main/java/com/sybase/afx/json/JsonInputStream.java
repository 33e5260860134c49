package com.sybase.afx.json;

/**
 * Source of chars for JsonStreamParser.
 */
public abstract class JsonInputStream {

    /**
     * Subclasses supply both read methods.
     */
    public JsonInputStream() {
    }

    /**
     * Returns the next char, or 0 at the end of the input.
     */
    public abstract char read();

    /**
     * Reads up to length chars into buff from offset and returns how many were read, or -1 at the
     * end of the input.
     */
    public abstract int read(char[] buff, int offset, int length);

    /**
     * Returns this so construction can be chained.
     */
    public JsonInputStream finishInit() {
        return this;
    }
}
