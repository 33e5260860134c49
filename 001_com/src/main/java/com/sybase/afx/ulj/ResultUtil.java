/*
 * Reads typed column values out of query results and, when SQL tracing is enabled for the
 * connection profile, logs each value as it is read. There are two families of static readers. The
 * first works on an UltraLite ResultSet with the profile passed in; it checks isNull and converts
 * values itself. The second works on a ResultSetWrapper that supplies its own profile and does its
 * own conversion, so those methods only add tracing. Callers advance with next(), which logs a row
 * marker before that row's indented column values, then read columns, then close() logs the row
 * count.
 */
package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.DecimalNumber;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Stateless holder of static helpers; it has no fields, and being abstract keeps it from being
 * instantiated directly.
 */
public abstract class ResultUtil {

	/**
	 * Shared by both next() overloads, so every row actually read puts one "result row" marker in
	 * the trace ahead of its column values.
	 */
	public static void traceResult(ConnectionProfile cp) {
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.log(cp, "result row");
		}
	}

	/**
	 * The marker is written only when a row exists, so the call that reaches the end (returns
	 * false) adds nothing to the trace.
	 */
	public static boolean next(ConnectionProfile cp, ResultSet rs)
			throws ULjException {
		boolean hasNext = rs.next();
		if (hasNext) {
			traceResult(cp);
		}
		return hasNext;
	}

	/**
	 * The count comes from the caller, not from the result set. With rowCount 1 the trace reads
	 * "--- 1 row selected"; with 0 or 2 it takes the plural, e.g. "--- 0 rows selected". The
	 * result set is closed after the summary is logged.
	 */
	public static void close(ConnectionProfile cp, ResultSet rs, int rowCount)
			throws ULjException {
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.log(cp, "--- " + rowCount + " row"
					+ (rowCount == 1 ? "" : "s") + " selected");
		}
		rs.close();
	}

	/**
	 * A SQL NULL becomes "", so callers cannot tell NULL from an empty string, though the trace
	 * written by getNullableString still shows "null".
	 */
	public static String getString(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		String value = getNullableString(cp, rs, name, index);
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Unlike the other non-nullable readers, no default is substituted: a NULL column comes back
	 * as null.
	 */
	public static byte[] getBinary(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		byte[] value = getNullableBinary(cp, rs, name, index);
		return value;
	}

	public static boolean getBoolean(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {

		// No isNull check here, so what a NULL column yields is whatever rs.getBoolean returns for
		// it.
		boolean value = rs.getBoolean(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static char getChar(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		// The trace logs the whole string, not just the returned character: "abc" logs "name =
		// abc" but returns 'a'.
		String str = rs.getString(index);
		if(SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + str);
		}
		// A null or empty string both give '\0', so callers see no difference between NULL and
		// empty.
		if (str ==null || str.length() == 0) {
			return '\0';
		}
		return str.charAt(0);
	}

	public static byte getByte(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		// The int is narrowed by keeping its low 8 bits: 300 becomes 44 and 200 becomes -56. The
		// trace shows the narrowed value, not the stored one.
		byte value = (byte) rs.getInt(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static short getShort(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {

		// Same narrowing to 16 bits: 70000 becomes 70000 - 65536 = 4464.
		short value = (short) rs.getInt(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static int getInt(ConnectionProfile cp, ResultSet rs, String name, int index)
			throws ULjException {

		int value = rs.getInt(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static long getLong(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		long value = rs.getLong(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static float getFloat(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		float value = rs.getFloat(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static double getDouble(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		double value = rs.getDouble(index);
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static BigDecimal getDecimal(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		// A NULL decimal defaults to zero with scale 0.
		BigDecimal value = getNullableDecimal(cp, rs, name, index);
		if (value == null) {
			value = new BigDecimal("0");
		}
		return value;
	}

	public static BigInteger getInteger(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		// A NULL integer defaults to zero.
		BigInteger value = getNullableInteger(cp, rs, name, index);
		if (value == null) {
			value = new BigInteger("0");
		}
		return value;
	}

	public static Date getDate(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		Date value = getNullableDate(cp, rs, name, index);
		if (value == null) {
			// A NULL date defaults to 1900-01-01, which Date.valueOf reads in the JVM's default
			// time zone.
			value = Date.valueOf("1900-01-01");
		}
		return value;
	}

	public static Time getTime(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {

		Time value = getNullableTime(cp, rs, name, index);
		if (value == null) {
			// A NULL time defaults to midnight.
			value = Time.valueOf("00:00:00");
		}
		return value;
	}

	public static Timestamp getDateTime(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {

		Timestamp value = getNullableDateTime(cp, rs, name, index);
		if (value == null) {
			// A NULL timestamp defaults to midnight on 1900-01-01, in the default time zone.
			value = Timestamp.valueOf("1900-01-01 00:00:00");
		}
		return value;
	}

	public static String getNullableString(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {
		
		String value;
		// isNull is checked before reading, so a NULL column is reported as null whatever
		// getString would return for it.
		if (rs.isNull(index)) {
			value = null;
		} else {
			value = rs.getString(index);
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static byte[] getNullableBinary(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		byte[] value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			value = rs.getBytes(index);
		}
		if (SqlTrace.getEnabled(cp)) {
			// Binary values are traced as base-16 text, and a NULL is printed as "null".
			SqlTrace.logIndent(
					cp,
					name + " = "
							+ (value == null ? "null" : BinaryUtil.toStringBase16(value)));
		}
		return value;
	}

	public static Boolean getNullableBoolean(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Boolean value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			int x = rs.getInt(index);
			// Only exactly 1 maps to TRUE; 0, 2 and -1 all give FALSE. This differs from
			// getBoolean, which relies on rs.getBoolean instead.
			value = x == 1 ? Boolean.TRUE : Boolean.FALSE;
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Character getNullableChar(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Character value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			String s = rs.getString(index);
			// A non-NULL empty string gives '\0', matching getChar.
			if (s.length() == 0) {
				s = "\0";
			}
			value = s.charAt(0);

		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Byte getNullableByte(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Byte value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			// Same 8-bit narrowing as getByte: 300 becomes 44.
			byte x = (byte) rs.getInt(index);
			value = x;
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Short getNullableShort(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Short value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			// Same 16-bit narrowing as getShort.
			short x = (short) rs.getInt(index);
			value = x;
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Integer getNullableInt(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Integer value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			int x = rs.getInt(index);
			value = x;
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Long getNullableLong(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Long value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			long x = rs.getLong(index);
			value = x;
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Float getNullableFloat(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Float value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			float x = rs.getFloat(index);
			value = new Float(x);
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Double getNullableDouble(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Double value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			double x = rs.getDouble(index);
			value = new Double(x);
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static BigDecimal getNullableDecimal(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {
		BigDecimal value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			// The value goes through the decimal's string form, so the BigDecimal carries exactly
			// the digits of that text and no binary floating-point step is involved.
			DecimalNumber dn = rs.getDecimalNumber(index);
			value = new BigDecimal(dn.getString());
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = "
					+ (value == null ? "null" : value.toPlainString()));
		}
		return value;
	}

	public static BigInteger getNullableInteger(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {
		BigInteger value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			DecimalNumber dn = rs.getDecimalNumber(index);
			// toBigInteger drops the fraction toward zero: "12.9" gives 12 and "-12.9" gives -12.
			value = new BigDecimal(dn.getString()).toBigInteger();
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Date getNullableDate(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Date value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			java.util.Date jd = rs.getDate(index);
			// The millisecond instant from the java.util.Date is wrapped as a java.sql.Date, whose
			// toString in the trace shows only the date part.
			value = new Date(jd.getTime());
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Time getNullableTime(ConnectionProfile cp, ResultSet rs, String name,
			int index) throws ULjException {
		Time value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			// Time columns are also read through getDate; the same instant is wrapped as a Time,
			// whose toString shows only the time of day.
			java.util.Date jd = rs.getDate(index);
			value = new Time(jd.getTime());
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}

	public static Timestamp getNullableDateTime(ConnectionProfile cp, ResultSet rs,
			String name, int index) throws ULjException {
		Timestamp value;
		if (rs.isNull(index)) {
			value = null;
		} else {
			// Datetime columns are read through getDate as well; the instant is wrapped as a
			// Timestamp.
			java.util.Date jd = rs.getDate(index);
			value = new Timestamp(jd.getTime());
		}
		if (SqlTrace.getEnabled(cp)) {
			SqlTrace.logIndent(cp, name + " = " + value);
		}
		return value;
	}
	
	/**
	 * Wrapper variant: the profile comes from the wrapper itself, and no checked ULjException is
	 * declared.
	 */
	public static boolean next(ResultSetWrapper rs)  {
		boolean hasNext = rs.next();
		if (hasNext) {
			traceResult(rs.getConnectionProfile());
		}
		return hasNext;
	}

	public static String getString(ResultSetWrapper rs, String label,
			int index) {
		// Same NULL-to-"" defaulting as the ResultSet overload.
		String value = getNullableString(rs, label, index);
		if (value == null) {
			value = "";
		}
		return value;
	}

	public static byte[] getBinary(ResultSetWrapper rs, String label,
			int index) {
		byte[] value = getNullableBinary(rs, label, index);
		return value;
	}

	public static boolean getBoolean(ResultSetWrapper rs, String label, int index) {
		// From here on, NULL handling and conversion belong to the wrapper, which also receives
		// the label. No defaults are substituted in this class.
		boolean value = rs.getBoolean(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static char getChar(ResultSetWrapper rs, String label, int index) {
		// The character comes straight from the wrapper, with none of the empty-string handling
		// done by the ResultSet getChar.
		char ch = rs.getChar(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + ch);
		}
		return ch;
	}

	public static byte getByte(ResultSetWrapper rs, String label, int index) {
		// The same 8-bit narrowing as the ResultSet getByte: 200 becomes -56.
		byte value = (byte) rs.getInt(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static short getShort(ResultSetWrapper rs, String label, int index) {
		// The same 16-bit narrowing: 70000 becomes 4464.
		short value = (short) rs.getInt(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static int getInt(ResultSetWrapper rs, String label, int index) {
		int value = rs.getInt(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static long getLong(ResultSetWrapper rs, String label, int index) {
		long value = rs.getLong(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static float getFloat(ResultSetWrapper rs, String label, int index) {
		float value = rs.getFloat(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static double getDouble(ResultSetWrapper rs, String label, int index) {
		double value = rs.getDouble(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static BigDecimal getDecimal(ResultSetWrapper rs, String label, int index) {
		// Unlike the ResultSet overload, no zero default is applied here, and the trace uses
		// toString, which can show exponent notation.
		BigDecimal value = rs.getDecimal(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static BigInteger getInteger(ResultSetWrapper rs, String label, int index) {
		// No zero default is applied here; the value is logged and returned as the wrapper gives
		// it.
		BigInteger value = rs.getInteger(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Date getDate(ResultSetWrapper rs, String label, int index) {
		// No 1900-01-01 default is applied here.
		Date value = rs.getDate(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Time getTime(ResultSetWrapper rs, String label, int index) {
		// No midnight default is applied here.
		Time value = rs.getTime(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Timestamp getDateTime(ResultSetWrapper rs,
			String label, int index) {
		// No default timestamp is applied here.
		Timestamp value = rs.getDateTime(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static String getNullableString(ResultSetWrapper rs, String label,
			int index) {
		// Unlike the ResultSet family, there is no isNull check; the wrapper decides what NULL
		// yields.
		String value = rs.getNullableString(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}
	
	// Reads the whole CLOB in chunks; an empty CLOB yields null.
	public static String getNullableClob(ResultSetWrapper rs, String label, int index) {
		String result = null;		
		// The reader is fetched by index only; the label is used just for the trace.
		Reader reader = rs.getClobReader(index);
		// Each read fills at most 32768 chars. For example, a 70000-char value takes at least
		// three reads plus a final one that returns -1.
		int bufLength = 32768; 
		char[] buf = new char[bufLength];	
		StringBuffer value = new StringBuffer();
		try {
			// Only the count of chars actually read is appended, since a read may return fewer
			// than bufLength.
			for(int i = reader.read(buf, 0, bufLength); i != -1; i = reader.read(buf, 0, bufLength)){
				value.append(String.valueOf(buf, 0, i));
			}
		} catch (IOException e) {
			// The method declares no throws, so PersistenceException must be unchecked. A read
			// failure surfaces to the caller as one, with the IOException as its cause.
			throw new PersistenceException(21012,
					"Get exception when reading from database" , e);
		} finally {
			// The close runs even after a read failure. If close itself fails, the exception
			// thrown here replaces any exception already leaving the try block.
			try {
				reader.close();
			} catch (IOException e) {
				throw new PersistenceException(21012, e);
			}
		}
		// Empty content returns null, so here an empty CLOB looks the same as a missing one.
		if (value.length() != 0) {
			result = value.toString();
		}
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			// The collected text is logged, not the result, so an empty CLOB logs "label = " with
			// nothing after it rather than "null".
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value.toString());
		}
		
		return result;
	}

	public static byte[] getNullableBinary(ResultSetWrapper rs, String label,
			int index) {
		// Traced as base-16 text, like the ResultSet overload.
		byte[] value = rs.getNullableBinary(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(
					rs.getConnectionProfile(),
					label + " = "
							+ (value == null ? "null" : BinaryUtil.toStringBase16(value)));
		}
		return value;
	}

	public static Boolean getNullableBoolean(ResultSetWrapper rs, String label,
			int index) {
		// Whether 2 or -1 count as true is the wrapper's decision here, unlike the ResultSet
		// getNullableBoolean, which accepts only 1.
		Boolean value = rs.getNullableBoolean(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Character getNullableChar(ResultSetWrapper rs, String label,
			int index) {
		Character value = rs.getNullableChar(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Byte getNullableByte(ResultSetWrapper rs, String label,
			int index) {
		Byte value = rs.getNullableByte(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Short getNullableShort(ResultSetWrapper rs, String label,
			int index) {
		Short value = rs.getNullableShort(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Integer getNullableInt(ResultSetWrapper rs, String label,
			int index) {
		Integer value = rs.getNullableInt(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Long getNullableLong(ResultSetWrapper rs, String label,
			int index) {
		Long value = rs.getNullableLong(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Float getNullableFloat(ResultSetWrapper rs, String label,
			int index) {
		Float value = rs.getNullableFloat(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Double getNullableDouble(ResultSetWrapper rs, String label,
			int index) {
		Double value = rs.getNullableDouble(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static BigDecimal getNullableDecimal(ResultSetWrapper rs,
			String label, int index) {
		BigDecimal value = rs.getNullableDecimal(index, label);
		// toPlainString keeps exponents out of the trace here, unlike getDecimal on the wrapper.
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = "
					+ (value == null ? "null" : value.toPlainString()));
		}
		return value;
	}

	public static BigInteger getNullableInteger(ResultSetWrapper rs,
			String label, int index) {
		// Any fraction handling belongs to the wrapper; the ResultSet overload truncates toward
		// zero itself.
		BigInteger value = rs.getNullableInteger(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Date getNullableDate(ResultSetWrapper rs, String label,
			int index) {
		// The wrapper gives a java.sql.Date directly, so no millisecond re-wrapping happens here.
		Date value = rs.getNullableDate(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Time getNullableTime(ResultSetWrapper rs, String label,
			int index) {
		Time value = rs.getNullableTime(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}

	public static Timestamp getNullableDateTime(ResultSetWrapper rs, String label,
			int index) {
		Timestamp value = rs.getNullableDateTime(index, label);
		if (SqlTrace.getEnabled(rs.getConnectionProfile())) {
			SqlTrace.logIndent(rs.getConnectionProfile(), label + " = " + value);
		}
		return value;
	}
}
