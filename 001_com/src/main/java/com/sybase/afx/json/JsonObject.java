/*
 * Holds a JSON object whose members stay in insertion order, as JsonReader builds it from parsed
 * text. The typed getters read a member with get and hand the raw value to the matching JsonValue
 * conversion, keeping all conversion rules in one place. The plain and nullable pairs differ only
 * in which JsonValue method they call. toString formats the whole object, with nested arrays and
 * objects, through JsonWriter.
 */
package com.sybase.afx.json;

import java.util.LinkedHashMap;

/**
 * A JSON object. Members keep their insertion order; toString gives the JSON text. The typed
 * getters convert a member as JsonValue does, so a missing or null member gives the zero, empty or
 * epoch default, or null from the nullable getters.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

    /**
     * put on an existing name replaces the value but keeps the member's first position, since a
     * LinkedHashMap keeps insertion order on re-insertion.
     */
    public void setString(String name, String value) {
        put(name, value);
    }

    /**
     * A plain cast: a missing or null member gives null, and a member that is not a JsonArray
     * throws ClassCastException.
     */
    public JsonArray getArray(String name) {
        return (JsonArray) get(name);
    }

    /**
     * As with getArray, a missing member gives null, and a member of another type throws
     * ClassCastException.
     */
    public JsonObject getObject(String name) {
        return (JsonObject) get(name);
    }

    public String getString(String name) {
        return JsonValue.getString(get(name));
    }

    public String getNullableString(String name) {
        return JsonValue.getNullableString(get(name));
    }

    public byte[] getBinary(String name) {
        return JsonValue.getBinary(get(name));
    }

    public byte[] getNullableBinary(String name) {
        return JsonValue.getNullableBinary(get(name));
    }

    public boolean getBoolean(String name) {
        return JsonValue.getBoolean(get(name));
    }

    public Boolean getNullableBoolean(String name) {
        return JsonValue.getNullableBoolean(get(name));
    }

    public char getChar(String name) {
        return JsonValue.getChar(get(name));
    }

    public Character getNullableChar(String name) {
        return JsonValue.getNullableChar(get(name));
    }

    public byte getByte(String name) {
        return JsonValue.getByte(get(name));
    }

    public Byte getNullableByte(String name) {
        return JsonValue.getNullableByte(get(name));
    }

    public short getShort(String name) {
        return JsonValue.getShort(get(name));
    }

    public Short getNullableShort(String name) {
        return JsonValue.getNullableShort(get(name));
    }

    public int getInt(String name) {
        return JsonValue.getInt(get(name));
    }

    public Integer getNullableInt(String name) {
        return JsonValue.getNullableInt(get(name));
    }

    public long getLong(String name) {
        return JsonValue.getLong(get(name));
    }

    public Long getNullableLong(String name) {
        return JsonValue.getNullableLong(get(name));
    }

    /**
     * The whole-number form, as a BigInteger, for values too large for long.
     */
    public java.math.BigInteger getInteger(String name) {
        return JsonValue.getInteger(get(name));
    }

    public java.math.BigInteger getNullableInteger(String name) {
        return JsonValue.getNullableInteger(get(name));
    }

    /**
     * The BigDecimal form keeps every digit of the number.
     */
    public java.math.BigDecimal getDecimal(String name) {
        return JsonValue.getDecimal(get(name));
    }

    public java.math.BigDecimal getNullableDecimal(String name) {
        return JsonValue.getNullableDecimal(get(name));
    }

    public float getFloat(String name) {
        return JsonValue.getFloat(get(name));
    }

    public Float getNullableFloat(String name) {
        return JsonValue.getNullableFloat(get(name));
    }

    public double getDouble(String name) {
        return JsonValue.getDouble(get(name));
    }

    public Double getNullableDouble(String name) {
        return JsonValue.getNullableDouble(get(name));
    }

    /**
     * The date, time and date-time getters each go through their own JsonValue method.
     */
    public java.sql.Date getDate(String name) {
        return JsonValue.getDate(get(name));
    }

    public java.sql.Date getNullableDate(String name) {
        return JsonValue.getNullableDate(get(name));
    }

    public java.sql.Time getTime(String name) {
        return JsonValue.getTime(get(name));
    }

    public java.sql.Time getNullableTime(String name) {
        return JsonValue.getNullableTime(get(name));
    }

    public java.sql.Timestamp getDateTime(String name) {
        return JsonValue.getDateTime(get(name));
    }

    public java.sql.Timestamp getNullableDateTime(String name) {
        return JsonValue.getNullableDateTime(get(name));
    }

    @Override
    public String toString() {
        // Re-formats the current members on every call, so the text always reflects later changes.
        return JsonWriter.format(this);
    }
}
