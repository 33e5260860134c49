/*
 * Declares a cursor-style view over query results. Positioning methods such as next, first,
 * relative and absolute move the current row and return a boolean, count gives the number of rows,
 * and typed getters read a column by label. Each getter takes an explicit row number along with
 * the label, rather than reading only from the cursor position.
 */
package com.sybase.persistence;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface ResultSetWrapper {

	/**
	 * Implementations receive no further calls to the positioning or getter methods after close.
	 */
	public abstract void close();

	public abstract int getRow();

	public abstract boolean next();

	public abstract boolean previous();

	public abstract boolean beforeFirst();

	public abstract boolean first();

	public abstract boolean afterLast();

	public abstract boolean last();

	public abstract boolean relative(int rows);

	public abstract boolean absolute(int row);

	public abstract int count();

	public abstract boolean getBoolean(int row, String columnLabel);

	public abstract int getInt(int row, String columnLabel);

	public abstract String getString(int row, String columnLabel);

	public abstract byte[] getBinary(int row, String columnLabel);

	public abstract Date getDate(int row, String columnLabel);

	public abstract Time getTime(int row, String columnLabel);

	public abstract Timestamp getDateTime(int row, String columnLabel);

	/**
	 * The nullable variants return wrapper types that can hold null, while the plain getters of
	 * the same kinds return primitives.
	 */
	public abstract Boolean getNullableBoolean(int row, String columnLabel);

	/**
	 * Takes no row or column, unlike isNull below, which checks a row by its number alone.
	 */
	public boolean wasNull();

	public boolean isNull(int row);

	public abstract ConnectionProfile getConnectionProfile();

	/**
	 * Blob and clob access names a row but no column label.
	 */
	public abstract InputStream getBlobInputStream(int row);

	public abstract Reader getClobReader(int row);

	public abstract char getChar(int row, String columnLabel);

	public abstract byte getByte(int row, String columnLabel);

	public abstract short getShort(int row, String columnLabel);

	public abstract long getLong(int row, String columnLabel);

	public abstract BigInteger getInteger(int row, String columnLabel);

	public abstract BigDecimal getDecimal(int row, String columnLabel);

	public abstract float getFloat(int row, String columnLabel);

	public abstract double getDouble(int row, String columnLabel);

	public abstract String getNullableString(int row, String columnLabel);

	public abstract byte[] getNullableBinary(int row, String columnLabel);

	public abstract Character getNullableChar(int row, String columnLabel);

	public abstract Byte getNullableByte(int row, String columnLabel);

	public abstract Short getNullableShort(int row, String columnLabel);

	public abstract Integer getNullableInt(int row, String columnLabel);

	public abstract Long getNullableLong(int row, String columnLabel);

	public abstract BigInteger getNullableInteger(int row, String columnLabel);

	public abstract BigDecimal getNullableDecimal(int row, String columnLabel);

	public abstract Float getNullableFloat(int row, String columnLabel);

	public abstract Double getNullableDouble(int row, String columnLabel);

	public abstract Date getNullableDate(int row, String columnLabel);

	public abstract Time getNullableTime(int row, String columnLabel);

	public abstract Timestamp getNullableDateTime(int row, String columnLabel);

}
