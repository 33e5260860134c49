/*
 * Converts a loosely typed value from parsed JSON into Java types through static getters. Each
 * plain getter maps null to a fixed default (empty string or array, false, zero, or an epoch
 * date). Otherwise it works from the value's toString or, for the primitive numbers, from a
 * NumberValue cast. Each getNullable variant returns null for null and otherwise calls the
 * matching plain getter, boxing the result.
 */
package com.sybase.afx.json;

public abstract class JsonValue {
	// Java primitive types
	
    public JsonValue(){
    }
    
    public static String getString(Object value) {
        if (value == null)
            return "";
        // Objects may be .toString
        return value.toString();
    }

    public static byte[] getBinary(Object value) {
        if (value == null)
            return new byte[] {};
        // A non-null value is taken as base-64 text and decoded by BinaryUtil.
        return com.sybase.afx.util.BinaryUtil.fromStringBase64(value.toString());
    }

    public static boolean getBoolean(Object value) {
        if (value == null)
            return false;
        // parseBoolean yields true only for "true" in any case; any other text, such as "1" or
        // "yes", gives false.
        return Boolean.parseBoolean(value.toString());
    }

    public static char getChar(Object value) {
        if (value == null)
            return 0;
        // Objects may be only toString
        String str = getString(value);
        // A value of several chars keeps only its first char, e.g. "abc" gives 'a'; an empty
        // string gives 0.
        return (str.length() == 0) ? 0 : str.charAt(0);
    }

    /**
     * The cast below requires a NumberValue; any other non-null type, even a String holding
     * digits, throws ClassCastException, and the same holds for the other primitive number
     * getters.
     */
    public static byte getByte(Object value) {
        if (value == null)
            return 0;
        // Objects are numbers
        return ((NumberValue)value).byteValue();
    }

    public static short getShort(Object value) {
        if (value == null)
            return 0;
        // Objects are numbers
        return ((NumberValue)value).shortValue();
    }

    public static int getInt(Object value) {
        if (value == null)
            return 0;
        // Objects are numbers
        return ((NumberValue)value).intValue();
    }

    public static long getLong(Object value) {
        if (value == null)
            return 0;
        // Objects are numbers
        return ((NumberValue)value).longValue();
    }

    public static float getFloat(Object value) {
        if (value == null)
            return 0;
        // Objects are numbers
        return ((NumberValue)value).floatValue();
    }

    public static double getDouble(Object value) {
        if (value == null)
            return 0;
        // Objects are numbers
        return ((NumberValue)value).doubleValue();
    }

    // Objects of specific types
    
    public static java.math.BigDecimal getDecimal(Object value) {
        // Zero is built from text here, and a non-null value is parsed from its toString, so
        // non-numeric text throws NumberFormatException.
        if (value == null)
            return new java.math.BigDecimal("0");
        // BigDecimal are parsed from string value
        return new java.math.BigDecimal(value.toString());
    }

    /**
     * As with getDecimal, text such as "1.5" is not an integer and throws NumberFormatException.
     */
    public static java.math.BigInteger getInteger(Object value) {
        if (value == null)
            return new java.math.BigInteger("0");
        // BigInteger are parsed from string value
        return new java.math.BigInteger(value.toString());
    }

    public static java.sql.Date getDate(Object value) {
        // Null maps to time 0, the epoch, rather than to null; getNullableDate is the variant that
        // keeps null.
        if (value == null)
            return new java.sql.Date(0L);
        // Date are parsed with DateUtil from string value
        return com.sybase.afx.util.DateUtil.getDate(value.toString());
    }

    public static java.sql.Time getTime(Object value) {
        if (value == null)
            return new java.sql.Time(0L);
        // Time are parsed with TimeUtil from string value
        return com.sybase.afx.util.TimeUtil.getTime(value.toString());
    }

    public static java.sql.Timestamp getDateTime(Object value) {
        if (value == null)
            return new java.sql.Timestamp(0L);
        // DateTime are parsed with DateTimeUtil from string value
        return com.sybase.afx.util.DateTimeUtil.getDateTime(value.toString());
    }

    // Boxed equivalents of Java primitive types, null when value is null
    public static String getNullableString(Object value) {
        // The null check comes first, so a missing value stays null instead of becoming the
        // empty-string default.
        return (value == null) ? null : getString(value);
    }

    public static byte[] getNullableBinary(Object value) {
        return (value == null) ? null : getBinary(value);
    }

    public static Boolean getNullableBoolean(Object value) {
        // The primitive result is autoboxed, so a non-null value that fails to parse still gives
        // false, not null.
        return (value == null) ? null : getBoolean(value);
    }

    public static Character getNullableChar(Object value) {
        return (value == null) ? null : getChar(value);
    }

    public static Byte getNullableByte(Object value) {
        return (value == null) ? null : getByte(value);
    }

    public static Short getNullableShort(Object value) {
        return (value == null) ? null : getShort(value);
    }

    public static Integer getNullableInt(Object value) {
        return (value == null) ? null : getInt(value);
    }

    public static Long getNullableLong(Object value) {
        return (value == null) ? null : getLong(value);
    }

    public static Float getNullableFloat(Object value) {
        return (value == null) ? null : getFloat(value);
    }

    public static Double getNullableDouble(Object value) {
        return (value == null) ? null : getDouble(value);
    }

    // Objects of specific types, null when value is null
    public static java.math.BigDecimal getNullableDecimal(Object value) {
        return (value == null) ? null : JsonValue.getDecimal(value);
    }

    public static java.math.BigInteger getNullableInteger(Object value) {
        return (value == null) ? null : JsonValue.getInteger(value);
    }

    public static java.sql.Date getNullableDate(Object value) {
        return (value == null) ? null : JsonValue.getDate(value);
    }

    public static java.sql.Time getNullableTime(Object value) {
        return (value == null) ? null : JsonValue.getTime(value);
    }

    public static java.sql.Timestamp getNullableDateTime(Object value) {
        return (value == null) ? null : JsonValue.getDateTime(value);
    }

}
