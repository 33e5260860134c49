/*
 * Wraps an UltraLite result set behind the persistence layer's ResultSetWrapper interface, turning
 * every ULjException from the cursor into a PersistenceException with code 21012. Navigation
 * methods forward to the underlying cursor and mirror its place in _curPosition, a 1-based row
 * number where 0 means before the first row and count()+1 means after the last. relative and
 * absolute check that counter against count() before they move anything. Typed getters record the
 * column they read in _index, so that wasNull can ask about it afterwards. Nullable getters return
 * null for SQL NULL, while most plain getters swap in a fixed default.
 */
package com.sybase.afx.ulj;

import android.util.Log;

import com.ianywhere.ultralitejni12.DecimalNumber;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class ResultSetWrapperImpl implements ResultSetWrapper{
	private ConnectionWrapper _cw;
	private ResultSet _rs;
	private StatementWrapper _statementWrapper;
	/**
	 * Starts true, but the constructor sets it to false, so close does its work only once for each
	 * wrapper.
	 */
	private boolean _closed = true;
	/**
	 * Mirrors the cursor position: 0 before the first row, 1..count() on a row, count()+1 after
	 * the last row. It changes only when one of this class's own navigation calls succeeds.
	 */
	private int _curPosition;
	/**
	 * Marks _rowCount as valid; close clears both fields, and moving the cursor does not.
	 */
	private boolean _gotRowCount;
	private int _rowCount;
	/**
	 * Column of the most recent typed read, used by wasNull; getBoolean and isNull do not update
	 * it.
	 */
	private int _index;

	public ResultSetWrapperImpl(ConnectionWrapper cw, ResultSet rs, StatementWrapper statement) {
		this._cw = cw;
		this._statementWrapper = statement;
		this._rs = rs;
		this._closed = false;
	}

	public void close() {
		if (!_closed) {
			// The result set is closed before its owning statement. The fields are reset only
			// after both closes succeed, so a ULjException leaves _closed false and the references
			// in place.
			try {
				_rs.close();
				if (_statementWrapper != null)
					_statementWrapper.close();
				SqlTrace.log(getConnectionProfile(), "ResultSet has been closed");
			} catch (ULjException ex) {
				throw new PersistenceException(21012, ex);
			}
			
			_rs = null;
			_statementWrapper = null;
			_closed = true;
			_gotRowCount = false;
			_rowCount = 0;
		}
	}
	
	/**
	 * Returns null once close has run.
	 */
	public ResultSet getResultSet() {
		return _rs;
	}
	
	public int getRow() {
		return _curPosition;
	}
	
	/**
	 * Return the row count, computed once and cached until the result set is closed.
	 */
	public int count() {
		if (_gotRowCount)
			return _rowCount;
		try {
			// The native count is a long and is cast to int. Later calls return the cached value
			// even after the cursor moves.
			_rowCount = (int) _rs.getRowCount(0L);
			_gotRowCount = true;
			return _rowCount;
		} catch (ULjException e) {
			SqlTrace.error(getConnectionProfile(), e.getMessage(), e);
			throw new PersistenceException(21012, e);
		}
	}

	public boolean next() {
		try {
			boolean ret = _rs.next();
			// At the end, the position jumps to one past the count: with 3 rows, the fourth next()
			// returns false and sets _curPosition to 4.
			if (ret)
				_curPosition++;
			else
				_curPosition = count() + 1;
			return ret;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	public boolean previous() {
		try {
			// At row 1 or before the first row, this returns false without touching the cursor, so
			// previous never moves onto the before-first position.
			if (_curPosition <= 1)
				return false;
			boolean ret = _rs.previous();
			if (ret)
				_curPosition--;
			return ret;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	public boolean beforeFirst() {
		try {
			boolean ret = _rs.beforeFirst();
			// Each absolute move below updates the counter only when the cursor reports success.
			if (ret)
				_curPosition = 0;
			return ret;
		} catch (ULjException e) {
			SqlTrace.error(getConnectionProfile(), e.getMessage(), e);
			throw new PersistenceException(21012, e);
		}
	}

	public boolean first() {
		try {
			boolean ret = _rs.first();
			if (ret)
				_curPosition = 1;
			return ret;
		} catch (ULjException e) {
			SqlTrace.error(getConnectionProfile(), e.getMessage(), e);
			throw new PersistenceException(21012, e);
		}
	}

	public boolean afterLast() {
		try {
			boolean ret = _rs.afterLast();
			// Placing the counter one past the count matches what next() sets when it runs off the
			// end.
			if (ret)
				_curPosition = count() + 1;
			return ret;
		} catch (ULjException e) {
			SqlTrace.error(getConnectionProfile(), e.getMessage(), e);
			throw new PersistenceException(21012, e);
		}
	}

	public boolean last() {
		try {
			boolean ret = _rs.last();
			if (ret)
				_curPosition = count();
			return ret;
		} catch (ULjException e) {
			SqlTrace.error(getConnectionProfile(), e.getMessage(), e);
			throw new PersistenceException(21012, e);
		}
	}

	public boolean relative(int delta) {
		// Allowed targets run from 0 (before first) to count(). With 5 rows at row 3, a delta of 2
		// reaches 5 and passes, while a delta of 3 gives 6 and returns false without a cursor
		// call.
		if (_curPosition + delta < 0 || _curPosition + delta > count())
			return false;
		
		try {
			boolean ret = _rs.relative(delta);
			if (ret)
				_curPosition = _curPosition + delta;
			return ret;
		} catch (ULjException e) {
			SqlTrace.error(getConnectionProfile(), e.getMessage(), e);
			throw new PersistenceException(21012, e);
		}
	}
	
	public boolean absolute(int position) {
		// Only positions 1..count() are accepted; 0 and negative values return false.
		if (position <= 0)
			return false;

		if (position > count())
			return false;

		// From after-last or before-first, the cursor is first moved onto a real row, so that the
		// relative step starts from a known row. With 5 rows before first, absolute(4) calls
		// first() (counter 1) and then relative(3), which ends at 4. The return values of last()
		// and first() are not checked here.
		if (_curPosition > count())
			last();
		else if (_curPosition <= 0)
			first();

		int delta = position - _curPosition;
		if (delta != 0)
			return relative(delta);

		// The cursor is already on the requested row, so no cursor call is needed.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getBinary(int, java.lang.String)
	 */
	public byte[] getBinary(int index, String name) {
		// Unlike the other plain getters, this one returns null for SQL NULL rather than a
		// default.
		byte[] value = getNullableBinary(index, name);
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getBoolean(int, java.lang.String)
	 */
	public boolean getBoolean(int index, String name) {
		try {
			// Reads the native boolean directly, while getNullableBoolean reads an int and
			// compares it to 1.
			boolean value = _rs.getBoolean(index);
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getByte(int, java.lang.String)
	 */
	public byte getByte(int index, String name) {
		try {
			_index = index;
			// The int is narrowed to its low 8 bits: 300 becomes 44.
			byte value = (byte) (_rs.getInt(index));
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getChar(int, java.lang.String)
	 */
	public char getChar(int index, String name) {
		try {
			_index = index;
			String str = _rs.getString(index);
			// A null or empty string gives the character 0.
			if (str == null || str.length() == 0)
				return 0;
			char value = str.charAt(0);
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getDate(int, java.lang.String)
	 */
	public java.sql.Date getDate(int index, String name) {
		java.sql.Date value = getNullableDate(index, name);
		if (value == null) {
			// SQL NULL is replaced with this fixed date; use getNullableDate to tell NULL apart
			// from a real value.
			value = java.sql.Date.valueOf("1900-01-01");
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getDateTime(int, java.lang.String)
	 */
	public Timestamp getDateTime(int index, String name) {
		Timestamp value = getNullableDateTime(index, name);
		if (value == null) {
			// SQL NULL becomes this fixed timestamp at midnight.
			value = Timestamp.valueOf("1900-01-01 00:00:00");
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getDecimal(int, java.lang.String)
	 */
	public BigDecimal getDecimal(int index, String name) {
		BigDecimal value = getNullableDecimal(index, name);
		if (value == null) {
			// SQL NULL becomes zero.
			value = new BigDecimal("0");
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getDouble(int, java.lang.String)
	 */
	public double getDouble(int index, String name) {
		try {
			_index = index;
			// NULL is not checked here. Because _index is set, a caller can call wasNull
			// afterwards to tell NULL from a real value.
			double value = _rs.getDouble(index);
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getFloat(int, java.lang.String)
	 */
	public float getFloat(int index, String name) {
		try {
			_index = index;
			// As with getDouble, NULL is not checked; wasNull covers it.
			float value = _rs.getFloat(index);
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getInt(int, java.lang.String)
	 */
	public int getInt(int index, String name) {
		try {
			_index = index;
			// getShort delegates to this method, so its reads also set _index.
			int value = _rs.getInt(index);
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getInteger(int, java.lang.String)
	 */
	public BigInteger getInteger(int index, String name) {
		BigInteger value = getNullableInteger(index, name);
		if (value == null) {
			value = new BigInteger("0");
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getLong(int, java.lang.String)
	 */
	public long getLong(int index, String name) {
		try {
			_index = index;
			// NULL is not checked; wasNull can tell NULL from a stored value.
			long value = _rs.getLong(index);
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableBinary(int, java.lang.String)
	 */
	public byte[] getNullableBinary(int index, String name) {
		byte[] value;
		try {
			_index = index;
			// Every nullable getter checks isNull before reading, so a NULL column is never passed
			// to the typed read.
			if (_rs.isNull(index)) {
				value = null;
			} else {
				value = _rs.getBytes(index);
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableBoolean(int, java.lang.String)
	 */
	public Boolean getNullableBoolean(int index, String name) {
		try {
			_index = index;
			Boolean value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				int x = _rs.getInt(index);
				// Any stored value other than 1, such as 2 or -1, maps to FALSE.
				value = x == 1 ? Boolean.TRUE : Boolean.FALSE;
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableByte(int, java.lang.String)
	 */
	public Byte getNullableByte(int index, String name) {
		try {
			_index = index;
			Byte value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				// Narrowed the same way as in getByte, keeping the low 8 bits.
				byte x = (byte) (_rs.getInt(index));
				value = x;
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableChar(int, java.lang.String)
	 */
	public Character getNullableChar(int index, String name) {
		try {
			_index = index;
			Character value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				String s = _rs.getString(index);
				// An empty string is mapped to the NUL character, which matches getChar.
				if (s.length() == 0)
					s = "\0";
				value = new Character(s.charAt(0));
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableDate(int, java.lang.String)
	 */
	public java.sql.Date getNullableDate(int index, String name) {
		java.sql.Date value;
		try {
			_index = index;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				java.util.Date jd = _rs.getDate(index);
				// Converts through epoch milliseconds into a java.sql.Date.
				value = new java.sql.Date(jd.getTime());
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableDateTime(int, java.lang.String)
	 */
	public Timestamp getNullableDateTime(int index, String name) {
		Timestamp value;
		try {
			_index = index;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				// Reads through getDate as well; the Timestamp keeps the full millisecond value.
				java.util.Date jd = _rs.getDate(index);
				value = new java.sql.Timestamp(jd.getTime());
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableDecimal(int, java.lang.String)
	 */
	public BigDecimal getNullableDecimal(int index, String name) {
		BigDecimal value;
		try {
			_index = index;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				DecimalNumber dn = _rs.getDecimalNumber(index);
				// Goes through the decimal's string form, so BigDecimal takes its precision and
				// scale from that text.
				value = new BigDecimal(dn.getString());
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableDouble(int, java.lang.String)
	 */
	public Double getNullableDouble(int index, String name) {
		try {
			_index = index;
			Double value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				double x = _rs.getDouble(index);
				// A non-null column is boxed as is; only isNull decides when the result is null.
				value = new Double(x);
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableFloat(int, java.lang.String)
	 */
	public Float getNullableFloat(int index, String name) {
		try {
			_index = index;
			Float value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				float x = _rs.getFloat(index);
				value = new Float(x);
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableInt(int, java.lang.String)
	 */
	public Integer getNullableInt(int index, String name) {
		try {
			_index = index;
			Integer value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				// Same boxing pattern as the double and float variants above.
				int x = _rs.getInt(index);
				value = x;
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableInteger(int, java.lang.String)
	 */
	public BigInteger getNullableInteger(int index, String name) {
		BigInteger value;
		try {
			_index = index;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				DecimalNumber dn = _rs.getDecimalNumber(index);
				// toBigInteger drops the fraction toward zero: 12.7 gives 12 and -12.7 gives -12.
				value = new BigDecimal(dn.getString()).toBigInteger();
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableLong(int, java.lang.String)
	 */
	public Long getNullableLong(int index, String name) {
		try {
			_index = index;
			Long value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				long x = _rs.getLong(index);
				value = x;
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableShort(int, java.lang.String)
	 */
	public Short getNullableShort(int index, String name) {
		try {
			_index = index;
			Short value;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				// The int is narrowed to 16 bits: 70000 becomes 4464.
				short x = (short) (_rs.getInt(index));
				value = x;
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableString(int, java.lang.String)
	 */
	public String getNullableString(int index, String name) {
		String value;
		try {
			_index = index;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				value = _rs.getString(index);
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getNullableTime(int, java.lang.String)
	 */
	public Time getNullableTime(int index, String name) {
		Time value;
		try {
			_index = index;
			if (_rs.isNull(index)) {
				value = null;
			} else {
				java.util.Date jd = _rs.getDate(index);
				// Built from the stored date's milliseconds, so any date part is kept inside the
				// Time value.
				value = new Time(jd.getTime());
			}
			return value;
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getShort(int, java.lang.String)
	 */
	public short getShort(int index, String name) {
		// The int is narrowed to 16 bits, and SQL NULL gives whatever getInt returns.
		short value = (short) getInt(index, name);
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getString(int, java.lang.String)
	 */
	public String getString(int index, String name) {
		String value = getNullableString(index, name);
		if (value == null) {
			// SQL NULL becomes the empty string, so this getter never returns null.
			value = "";
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.sybase.persistence.ResultSetWrapper#getTime(int, java.lang.String)
	 */
	public java.sql.Time getTime(int index, String name) {
		java.sql.Time value = getNullableTime(index, name);
		if (value == null) {
			// SQL NULL becomes midnight.
			value = java.sql.Time.valueOf("00:00:00");
		}
		return value;
	}

	public boolean isNull(int index) {
		try {
			// Checks the given column directly and leaves _index unchanged.
			return _rs.isNull(index);
		} catch (ULjException ex) {
			throw new PersistenceException(21012, ex);
		}
	}

	public boolean wasNull() {
		// Asks about the column last read, but on the current row. After a cursor move, the answer
		// refers to the new row.
		return isNull(_index);
	}

	public ConnectionProfile getConnectionProfile() {
		// Depends on the connection wrapper passed to the constructor; the close trace and the
		// error traces go through here.
		return _cw.getConnectionProfile();
	}

	public InputStream getBlobInputStream(int index) {
		if(_rs != null){
			try {
				// Failures are only logged, not rethrown, so both null and an error show up as a
				// null return.
				return _rs.getBlobInputStream(index);
			} catch (ULjException e) {
				Log.e("Get blob input fail", "Can not get blob input stream", e);
			}
		}

		return null;
	}

	public Reader getClobReader(int index){
		if(_rs != null){
			try {
				// As with the blob stream, both a closed wrapper and a failed read give null
				// instead of an exception.
				return _rs.getClobReader(index);
			} catch (ULjException e) {
				Log.e("Get clob reader fail", "Can not get clob reader", e);
			}
		}

		return null;
	}
}
