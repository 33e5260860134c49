/*
 * Declares how a prepared statement of the local database is used: callers bind parameters through
 * typed setters, run it with execute or executeQuery, and release it with close. A primitive
 * setter cannot carry a null, so each type also has a setNullable form whose boxed or reference
 * argument can.
 */
package com.sybase.persistence;

import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A prepared statement of the local database. Each parameter is given by its 1-based index and by
 * its name; a setNullableX method takes null for a SQL null.
 */
public interface StatementWrapper {

	/**
	 * Runs the statement without giving back rows; use executeQuery when the rows must be read.
	 */
	void execute();

	void close();

	ResultSetWrapper executeQuery();

	ConnectionProfile getConnectionProfile();

	OutputStream getBlobOutputStream(int index, String name);

	Writer getClobWriter(int index, String name);

	void setBinary(int index, String name, byte[] value);

	void setBoolean(int index, String name, boolean value);

	void setByte(int index, String name, byte value);

	void setChar(int index, String name, char value);

	void setDate(int index, String name, Date value);

	/**
	 * Takes a Timestamp, so a date-time keeps its time of day, unlike setDate with a
	 * java.sql.Date.
	 */
	void setDateTime(int index, String name, Timestamp value);

	/**
	 * Takes a BigDecimal; double and float values go through setDouble and setFloat.
	 */
	void setDecimal(int index, String name, BigDecimal value);

	void setDouble(int index, String name, double value);

	void setFloat(int index, String name, float value);

	void setInt(int index, String name, int value);

	/**
	 * Takes a BigInteger, not an int; setInt binds the 32-bit value.
	 */
	void setInteger(int index, String name, BigInteger value);

	void setLong(int index, String name, long value);

	void setShort(int index, String name, short value);

	void setString(int index, String name, String value);

	void setTime(int index, String name, Time value);

	void setNullableBinary(int index, String name, byte[] value);

	void setNullableBoolean(int index, String name, Boolean value);

	void setNullableByte(int index, String name, Byte value);

	void setNullableChar(int index, String name, Character value);

	void setNullableDate(int index, String name, Date value);

	void setNullableDateTime(int index, String name, Timestamp value);

	void setNullableDecimal(int index, String name, BigDecimal value);

	void setNullableDouble(int index, String name, Double value);

	void setNullableFloat(int index, String name, Float value);

	/**
	 * The Integer here pairs with setInt, not setInteger; the nullable BigInteger form is
	 * setNullableInteger.
	 */
	void setNullableInt(int index, String name, Integer value);

	void setNullableInteger(int index, String name, BigInteger value);

	void setNullableLong(int index, String name, Long value);

	void setNullableShort(int index, String name, Short value);

	void setNullableString(int index, String name, String value);

	void setNullableTime(int index, String name, Time value);
}
