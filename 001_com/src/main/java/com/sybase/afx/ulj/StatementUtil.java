/*
 * Static helpers that prepare UltraLite statements, check and trace affected-row counts, and bind
 * Java values to statement parameters. Each step writes to SqlTrace when tracing is enabled for
 * the connection's profile. There are two parallel sets of binders: one works on a
 * PreparedStatement directly and converts values itself (null to setNull, bytes to unsigned
 * shorts, big numbers to DecimalNumber); the other forwards to a StatementWrapper together with
 * the column name and leaves conversion to it. The non-nullable string and binary setters replace
 * null with empty values and then call the nullable versions. The BigInteger, BigDecimal and
 * date-time setters forward to their nullable versions unchanged. Every binder traces before it
 * binds, so a logged value may belong to a bind that then fails.
 */
package com.sybase.afx.ulj;

import android.util.Log;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.DecimalNumber;
import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ULjException;
import com.ianywhere.ultralitejni12.UUIDValue;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.StatementWrapper;
import com.sybase.persistence.SynchronizationContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

/**
 * This class contains utility methods for preparing, closing, and binding
 * parameters for SQL Statements.
 */

public abstract class StatementUtil
{

	/**
	 * Unwraps the raw UltraLite Connection from the wrapper, traces the SQL text when tracing is
	 * on for the profile, then prepares it. The cast throws ClassCastException if the wrapper
	 * holds any other kind of connection. A ULjException from prepareStatement propagates
	 * unchanged.
	 */
	public static PreparedStatement prepareStatement(final ConnectionWrapper cw, final String sql) throws ULjException
	{
		final Connection c = (Connection) cw.getConnection();
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.log(cw.getConnectionProfile(), sql);
		}
		return c.prepareStatement(sql);
	}
	
	/**
	 * Lets one statement text target either of two tables: every literal occurrence of ${table} is
	 * replaced with pendingTable when pending is true, otherwise with nonPendingTable. For example
	 * "select * from ${table}" with pending false and nonPendingTable "A" becomes "select * from
	 * A". Text without the placeholder is prepared unchanged.
	 */
	public static PreparedStatement prepareStatement(final ConnectionWrapper cw, final String sql,
            final boolean pending, final String pendingTable, final String nonPendingTable) throws ULjException {
        String adjustedSql;
        if (pending){
            adjustedSql = sql.replace("${table}", pendingTable);
        } else {
            adjustedSql = sql.replace("${table}", nonPendingTable);
        }
        // With tracing on, the adjusted SQL is logged here and logged again by the two-argument
        // overload called below, so it appears twice in the trace.
        if (SqlTrace.getEnabled(cw.getConnectionProfile())) {
            SqlTrace.log(cw.getConnectionProfile(), adjustedSql);
        }
		return prepareStatement(cw, adjustedSql);
	}

	/**
	 * Expects exactly one affected row, as when deleting a single row by key. A count of 0, or of
	 * 2 or more, raises PersistenceException 21130. The count is traced before the check, so a
	 * failing delete still shows up in the trace.
	 */
	public static void checkDelete(final ConnectionProfile cp, final int deleteCount)
	{
		if (SqlTrace.getEnabled(cp))
		{
			// Pluralizes the noun: a count of 1 gives "--- 1 row deleted" and a count of 0 gives
			// "--- 0 rows deleted".
			SqlTrace.log(cp, "--- " + deleteCount + " row" + (deleteCount == 1 ? "" : "s") + " deleted");
		}
        if (deleteCount != 1) {
            throw new PersistenceException(21130, "delete failed (row was changed or deleted by another transaction)");
        }
	}

	/**
	 * Same rule as checkDelete but for updates: any count other than 1 raises PersistenceException
	 * 21131, after the count has been traced.
	 */
	public static void checkUpdate(final ConnectionProfile cp, final int updateCount)
	{
		if (SqlTrace.getEnabled(cp))
		{
			SqlTrace.log(cp, "--- " + updateCount + " row" + (updateCount == 1 ? "" : "s") + " updated");
		}
        if (updateCount != 1) {
            throw new PersistenceException(21131, "update failed (row was changed or deleted by another transaction)");
        }
	}

	/**
	 * Only traces the insert count; unlike the delete and update checks, no count is rejected.
	 */
	public static void traceInsert(final ConnectionProfile cp, final int insertCount)
	{
		if (SqlTrace.getEnabled(cp))
		{
			SqlTrace.log(cp, "--- " + insertCount + " row" + (insertCount == 1 ? "" : "s") + " inserted");
		}
	}

	/**
	 * Writes the filter-match result as an indented trace line; nothing happens when tracing is
	 * off.
	 */
	public static void traceFilterMatch(final ConnectionProfile cp, final boolean filterMatch)
	{
		if (SqlTrace.getEnabled(cp))
		{
			SqlTrace.logIndent(cp, "(filter match = " + filterMatch + ")");
		}
	}

	/**
	 * Builds one trace line naming the remote id, synchronization group and user context; the
	 * buffer is only built when tracing is on. A null remoteId prints as Unknown and a null
	 * context as empty brackets, while a null group prints as null through StringBuffer.append.
	 */
	public static void traceSynchronize(final ConnectionProfile cp, final String synchronizationGroup,
			final SynchronizationContext ctx, final String remoteId)
	{
		if (SqlTrace.getEnabled(cp))
		{
			final StringBuffer syncLogSB = new StringBuffer();
			syncLogSB.append("Synchronizing... ULRemoteId<");
			syncLogSB.append(remoteId == null ? "Unknown" : remoteId);
			syncLogSB.append("> ");

			syncLogSB.append("SynchronizationGroup<");
			syncLogSB.append(synchronizationGroup);
			syncLogSB.append("> ");

			syncLogSB.append("UserContext<");
			syncLogSB.append(ctx == null ? "" : ctx.getUserContext());
			syncLogSB.append("> ");

			SqlTrace.log(cp, syncLogSB.toString());
		}
	}

	/**
	 * Traces each key column as an indented "name = value" line. The loop is bounded by
	 * values.length and reads names at the same index, so names needs at least as many entries as
	 * values.
	 */
	public static void traceKey(final ConnectionProfile cp, final String[] names, final UUIDValue[] values)
	{
		if (SqlTrace.getEnabled(cp))
		{
			final int n = values.length;
			for (int i = 0; i < n; i++)
			{
				String value;
				// If one UUID cannot be rendered, the failure goes to the Android debug log and
				// its exception text is traced in place of the value. The remaining keys are still
				// traced, and no ULjException leaves this method.
				try
				{
					value = values[i].getString();
				}
				catch (final ULjException ex)
				{
					Log.d("StatementUtil", "traceKey", ex);
					value = ex.toString();
				}
				SqlTrace.logIndent(cp, names[i] + " = " + value);
			}
		}
	}

	/**
	 * Closes the statement; any ULjException from close propagates to the caller.
	 */
	public static void close(final ConnectionProfile cp, final PreparedStatement s) throws ULjException
	{
		s.close();
	}

	/**
	 * Never binds SQL NULL: a null string becomes the empty string before delegating, so the trace
	 * shows an empty value and the column receives ''.
	 */
	public static void setString(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			String p) throws ULjException
	{
		p = p == null ? "" : p;
		StatementUtil.setNullableString(cw, s, col, index, p);
	}

	/**
	 * A null array becomes a zero-length array before delegating, so the column gets empty binary
	 * rather than NULL, and the trace shows the base-16 form of no bytes.
	 */
	public static void setBinary(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			byte[] p) throws ULjException
	{
		p = p == null ? new byte[0] : p;
		StatementUtil.setNullableBinary(cw, s, col, index, p);
	}

	/**
	 * Binds the primitive boolean through the statement's boolean setter, whereas
	 * setNullableBoolean binds the integer 1 or 0, so the two paths hand different value types to
	 * the statement.
	 */
	public static void setBoolean(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final boolean p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		s.set(index, p);
	}

	/**
	 * The char is bound as a one-character string, so 'x' becomes "x"; setNullableChar binds a
	 * Character the same way.
	 */
	public static void setChar(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final char p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		s.set(index, Character.valueOf(p).toString());
	}

	/**
	 * Stores the byte as an unsigned value in a short. Non-negative bytes keep their value and
	 * negative ones have 256 added, so -1 binds as 255 and -128 as 128, giving the range 0 to 255.
	 */
	public static void setByte(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final byte p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		// FIXME - hard to test signed/unsigned given only values -128 to 127

		final short val = p < 0 ? (short)( 256 + p) : (short) p;
		s.set(index, val);
	}
	
	public static void setShort(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final short p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		s.set(index, p);
	}

	public static void setInt(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final int p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.set(index, p);
	}

	public static void setLong(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final long p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.set(index, p);
	}

	/**
	 * Forwards to setNullableInteger, so a null BigInteger binds NULL. This differs from setString
	 * and setBinary, which substitute empty values.
	 */
	public static void setInteger(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final BigInteger p) throws ULjException
	{
		StatementUtil.setNullableInteger(cw, s, col, index, p);
	}

	/**
	 * Likewise forwards to setNullableDecimal, where null binds NULL and a non-null value is
	 * converted to a DecimalNumber.
	 */
	public static void setDecimal(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final BigDecimal p) throws ULjException
	{
		StatementUtil.setNullableDecimal(cw, s, col, index, p);
	}

	public static void setFloat(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final float p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.set(index, p);
	}

	public static void setDouble(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final double p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.set(index, p);
	}

	/**
	 * The Date, Time and Timestamp setters forward straight to their nullable versions, so null
	 * binds NULL for these types.
	 */
	public static void setDate(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final Date p) throws ULjException
	{
		StatementUtil.setNullableDate(cw, s, col, index, p);
	}

	public static void setTime(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final Time p) throws ULjException
	{
		StatementUtil.setNullableTime(cw, s, col, index, p);
	}

	public static void setDateTime(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final Timestamp p) throws ULjException
	{
		StatementUtil.setNullableDateTime(cw, s, col, index, p);
	}

	/**
	 * Also used by setString. Traces the value, with string concatenation printing null for a null
	 * string, then binds either NULL or the string itself.
	 */
	public static void setNullableString(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final String p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	/**
	 * Traces the bytes in base 16 through BinaryUtil, or the word null, then binds either NULL or
	 * the array.
	 */
	public static void setNullableBinary(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final byte[] p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + (p == null ? "null" : BinaryUtil.toStringBase16(p)));
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	/**
	 * A non-null Boolean is bound as the integer 1 for true and 0 for false, not as a boolean;
	 * null binds NULL.
	 */
	public static void setNullableBoolean(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Boolean p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p ? 1 : 0);
		}
	}

	public static void setNullableChar(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Character p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p.toString());
		}
	}
	
	/**
	 * After unboxing, applies the same unsigned mapping as setByte: Byte -2 binds as the short 254
	 * and Byte 5 as 5.
	 */
	public static void setNullableByte(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Byte p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			final short val = p < 0 ? (short)( 256 + p) : (short) p;
			s.set(index, val);
		}
	}	

	public static void setNullableShort(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Short p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}	
	
	public static void setNullableInt(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Integer p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	public static void setNullableLong(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Long p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	/**
	 * Converts the BigInteger to a DecimalNumber with scale 0, whose precision is the length of
	 * its decimal string. For 12345 the string "12345" gives precision 5; for -42 the string "-42"
	 * has length 3, so the minus sign is counted in the precision.
	 */
	public static void setNullableInteger(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final BigInteger p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			// The DecimalNumber is created through the raw UltraLite connection, which is why the
			// wrapper is unwrapped here rather than only using the statement.
			final Connection c = (Connection) cw.getConnection();
			final String value = p.toString();
			final int precision = value.length();
			final int scale = 0;
			final DecimalNumber bigint = c.createDecimalNumber(precision, scale, value);

			s.set(index, bigint);
		}
	}

	/**
	 * Builds a DecimalNumber whose precision, scale and digit string all come from the BigDecimal
	 * itself.
	 */
	public static void setNullableDecimal(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final BigDecimal p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			final Connection c = (Connection) cw.getConnection();
			// A negative scale stores trailing zeros as an exponent. setScale(0) expands it
			// without rounding, so toPlainString gives plain digits and the scale passed on is 0.
			// For 1.2E+3 (unscaled value 12, scale -2) this yields 1200 with precision 4 and scale
			// 0.
			final BigDecimal d = p.scale() < 0 ? p.setScale(0) : p;
			final String value = d.toPlainString();
			
			// Precision is raised to at least the scale (e.g. for 0.001)
			
			int precision = d.precision();
			final int scale = d.scale();
			// For 0.05, precision is 1 and scale is 2, so precision becomes 2. For 12.34,
			// precision 4 already exceeds scale 2 and stays as it is.
			precision = precision < scale ? scale : precision;

			final DecimalNumber bigint = c.createDecimalNumber(precision, scale, value);

			s.set(index, bigint);
		}
	}

	public static void setNullableFloat(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Float p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	public static void setNullableDouble(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Double p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	/**
	 * The Date, Time and Timestamp binders trace the value's toString form and pass the object to
	 * the statement unchanged.
	 */
	public static void setNullableDate(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final Date p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	public static void setNullableTime(final ConnectionWrapper cw, final PreparedStatement s, final String col, final int index,
			final Time p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	public static void setNullableDateTime(final ConnectionWrapper cw, final PreparedStatement s, final String col,
			final int index, final Timestamp p) throws ULjException
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		if (p == null)
		{
			s.setNull(index);
		}
		else
		{
			s.set(index, p);
		}
	}

	/**
	 * The overloads from here on take a StatementWrapper and pass the column name along with the
	 * index. Null handling and type conversion happen inside the wrapper, and none of these
	 * overloads declares ULjException.
	 */
	public static void setString(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			String p)
	{
		// As in the PreparedStatement version, null becomes the empty string, so the wrapper's
		// nullable setter never receives null from this path.
		p = p == null ? "" : p;
		StatementUtil.setNullableString(cw, s, col, index, p);
	}

	public static void setBinary(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			byte[] p)
	{
		// Null becomes a zero-length array before it reaches the wrapper, so this path never binds
		// NULL.
		p = p == null ? new byte[0] : p;
		StatementUtil.setNullableBinary(cw, s, col, index, p);
	}

	public static void setBoolean(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final boolean p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setBoolean(index, col, p);
	}
	
	public static void setChar(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
            final char p)
    {
        if (SqlTrace.getEnabled(cw.getConnectionProfile()))
        {
            SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
        }

        s.setChar(index, col, p);
    }
	
	/**
	 * Passes the signed byte to the wrapper unchanged; the 0-to-255 mapping of the
	 * PreparedStatement overload is not applied here.
	 */
	public static void setByte(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
            final byte p)
    {
        if (SqlTrace.getEnabled(cw.getConnectionProfile()))
        {
            SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
        }

        s.setByte(index, col, p);
    }
	
	public static void setShort(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
            final short p)
    {
        if (SqlTrace.getEnabled(cw.getConnectionProfile()))
        {
            SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
        }

        s.setShort(index, col, p);
    }

	public static void setInt(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final int p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setInt(index, col, p);
	}

	public static void setLong(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final long p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setLong(index, col, p);
	}

	public static void setInteger(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final BigInteger p)
	{
		StatementUtil.setNullableInteger(cw, s, col, index, p);
	}

	public static void setDecimal(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final BigDecimal p)
	{
		StatementUtil.setNullableDecimal(cw, s, col, index, p);
	}

	public static void setFloat(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final float p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		// Binds through the wrapper's nullable float setter with the primitive autoboxed, so the
		// value is never null on this path.
		s.setNullableFloat(index, col, p);
	}

	public static void setDouble(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final double p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setDouble(index, col, p);
	}

	public static void setDate(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final Date p)
	{
		StatementUtil.setNullableDate(cw, s, col, index, p);
	}

	public static void setTime(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final Time p)
	{
		StatementUtil.setNullableTime(cw, s, col, index, p);
	}

	public static void setDateTime(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final Timestamp p)
	{
		StatementUtil.setNullableDateTime(cw, s, col, index, p);
	}

	public static void setNullableString(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final String p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableString(index, col, p);
	}

	/**
	 * Traces with Arrays.toString, which lists bytes as signed decimals such as [1, -2] and prints
	 * null for a null array. The PreparedStatement overload traces in base 16 instead.
	 */
	public static void setNullableBinary(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final byte[] p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + Arrays.toString(p));
		}

		s.setNullableBinary(index, col, p);
	}

	public static void setNullableBoolean(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final Boolean p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		// The wrapper decides how the Boolean is stored; the 1/0 conversion of the
		// PreparedStatement overload is not done here.
		s.setNullableBoolean(index, col, p);
	}
	
	public static void setNullableChar(final ConnectionWrapper cw, final StatementWrapper s, final String col,
            final int index, final Character p)
    {
        if (SqlTrace.getEnabled(cw.getConnectionProfile()))
        {
            SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
        }

        s.setNullableChar(index, col, p);
    }
	
	public static void setNullableByte(final ConnectionWrapper cw, final StatementWrapper s, final String col,
            final int index, final Byte p)
    {
        if (SqlTrace.getEnabled(cw.getConnectionProfile()))
        {
            SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
        }

        s.setNullableByte(index, col, p);
    }
	
	public static void setNullableShort(final ConnectionWrapper cw, final StatementWrapper s, final String col,
            final int index, final Short p)
    {
        if (SqlTrace.getEnabled(cw.getConnectionProfile()))
        {
            SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
        }

        s.setNullableShort(index, col, p);
    }	

	public static void setNullableInt(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final Integer p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableInt(index, col, p);
	}

	public static void setNullableLong(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final Long p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableLong(index, col, p);
	}

	public static void setNullableInteger(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final BigInteger p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		// The wrapper receives the BigInteger as it is; DecimalNumber construction happens only in
		// the PreparedStatement overload.
		s.setNullableInteger(index, col, p);
	}

	public static void setNullableDecimal(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final BigDecimal p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		// The BigDecimal also reaches the wrapper untouched, with no scale normalization or
		// precision adjustment done here.
		s.setNullableDecimal(index, col, p);
	}

	public static void setNullableFloat(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final Float p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableFloat(index, col, p);
	}

	public static void setNullableDouble(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final Double p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableDouble(index, col, p);
	}

	public static void setNullableDate(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final Date p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}
		s.setNullableDate(index, col, p);
	}

	public static void setNullableTime(final ConnectionWrapper cw, final StatementWrapper s, final String col, final int index,
			final Time p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableTime(index, col, p);
	}

	/**
	 * Traces the value, then hands the Timestamp, null included, to the wrapper's
	 * setNullableDateTime.
	 */
	public static void setNullableDateTime(final ConnectionWrapper cw, final StatementWrapper s, final String col,
			final int index, final Timestamp p)
	{
		if (SqlTrace.getEnabled(cw.getConnectionProfile()))
		{
			SqlTrace.logIndent(cw.getConnectionProfile(), col + " = " + p);
		}

		s.setNullableDateTime(index, col, p);
	}

}
