package com.sybase.afx.json;

import java.math.BigDecimal;

/**
 * A JSON number kept as its text, so that large or precise values are not rounded before a caller
 * picks the Java type it needs.
 */
public class NumberValue extends Number {

    private final String __text;

    private final BigDecimal __value;

    /**
     * Throws NumberFormatException when the text is not a number.
     */
    public NumberValue(String text) {
        __text = text;
        // Parsed once here, so a text BigDecimal rejects throws NumberFormatException at
        // construction.
        __value = new BigDecimal(text);
    }

    @Override
    public byte byteValue() {
        return __value.byteValue();
    }

    @Override
    public short shortValue() {
        return __value.shortValue();
    }

    @Override
    public int intValue() {
        // The fraction is dropped and only the low 32 bits are kept on overflow: "1.9" gives 1,
        // "4294967297" gives 1.
        return __value.intValue();
    }

    @Override
    public long longValue() {
        return __value.longValue();
    }

    @Override
    public float floatValue() {
        return __value.floatValue();
    }

    @Override
    public double doubleValue() {
        return __value.doubleValue();
    }

    @Override
    public String toString() {
        // The text as read, so "1.50" stays "1.50" and is not normalized.
        return __text;
    }
}
