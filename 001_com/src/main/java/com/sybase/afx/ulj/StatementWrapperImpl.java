/*
 * Wraps an UltraLite prepared statement behind the persistence layer's statement interface, so
 * callers bind parameters with the set methods and then run `execute` or `executeQuery`. Every
 * setter first writes the call to `SqlTrace` when tracing is on for the connection's profile. It
 * then converts the Java value into a form the UltraLite statement accepts and rethrows any
 * `ULjException` as a `PersistenceException` with code 21012. The non-nullable setters for binary,
 * date, datetime, decimal, integer, string and time delegate to their nullable counterparts, so
 * those calls are traced twice. `execute` ties each run to the connection wrapper's auto-commit or
 * auto-rollback, while `executeQuery` hands its result wrapper to any attached managed query.
 */
package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.DecimalNumber;
import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * 封装了UltraLite PreparedStatement接口
 *
 */
public class StatementWrapperImpl implements StatementWrapper
{
    /**
     * Connection wrapper that owns this statement. It supplies the profile for every trace check,
     * the auto-commit and auto-rollback after `execute`, and the raw UltraLite `Connection` used
     * to build `DecimalNumber` values.
     */
    private ConnectionImpl _cw;
    /**
     * Underlying statement. `close` sets it to null only after a successful close, so a second
     * `close` does nothing.
     */
    private PreparedStatement _ps;
    /**
     * Wrapper around the most recent query result. It is replaced by each `executeQuery` and
     * dropped by `close`.
     */
    private ResultSetWrapperImpl _rs;
    /**
     * Optional query object that receives every result wrapper built by `executeQuery`. It stays
     * null unless `setManagedQuery` is called.
     */
    private ManagedQuery _mq = null;
    /**
     * SQL text used only in the `execute` trace line. The two-argument constructor leaves it null,
     * so that trace reads "execute:null".
     */
    private String _sql;

    public StatementWrapperImpl(ConnectionImpl cw, PreparedStatement ps)
    {
        _cw = cw;
        _ps = ps;
        _sql = null;
    }

    public StatementWrapperImpl(ConnectionImpl cw, PreparedStatement ps, String sql)
    {
        _cw = cw;
        _ps = ps;
        _sql = sql;
    }

    public void setManagedQuery(ManagedQuery mq)
    {
        _mq = mq;
    }

    @Override
    public void execute()
    {
        // The catch covers `Exception`, not just `ULjException`, so a failure inside `autoCommit`
        // itself also leads to a rollback and code 21012.
        try
        {            
            if (SqlTrace.getEnabled(getConnectionProfile()))
                SqlTrace.logIndent(getConnectionProfile(), "execute:" + _sql);

            _ps.execute();
            // Commit runs only after a successful execute. The wrapper decides whether anything is
            // actually committed, for example when a transaction is open.
            _cw.autoCommit();
        }
        catch (Exception ex)
        {
            // Rollback happens before the exception is wrapped, so the caller never sees a
            // half-applied statement left pending on the connection.
            _cw.autoRollback();
            throw new PersistenceException(
                21012, ex);
        }
    }

    @Override
    public void close()
    {
        // The result reference is cleared before the statement is closed, so it is dropped even if
        // the close below throws.
        _rs = null;

        try
        {
            if (_ps != null)
            {
                _ps.close();
                // If `close` throws, this line is skipped and `_ps` keeps its value, so a later
                // `close` tries again.
                _ps = null;
            }
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public ResultSetWrapper executeQuery()
    {
        try
        {
            ResultSet rs = _ps.executeQuery();
            // The wrapper gets this statement as its owner. Unlike `execute`, no trace, commit or
            // rollback happens here.
            _rs = new ResultSetWrapperImpl(_cw, rs, this);

            // An attached managed query is given every new result so it can track it. With no
            // managed query the result is only returned.
            if (_mq != null)
                _mq.setResultSet(_rs);
            
            return _rs;
        }
        catch (ULjException ex)
        {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    /**
     * Returns the raw statement, which is null once `close` has succeeded.
     */
    public PreparedStatement getPreparedStatement()
    {
        return _ps;
    }

    @Override
    public void setBinary(int index, String name, byte[] value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setBinary", index, name, value));

        // NULL is treated as an empty array
        if (value == null)
            value = new byte[0];

        // An empty array is bound rather than SQL NULL. The nullable setter traces the call a
        // second time.
        setNullableBinary(index, name, value);
    }

    @Override
    public void setBoolean(int index, String name, boolean value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setBoolean", index, name, value));

   		try {
   			// The boolean is bound directly, while `setNullableBoolean` binds the integer 1 or 0
   			// for the same value.
   			_ps.set(index, value);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
		}
    }

    @Override
    public void setByte(int index, String name, byte value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setByte", index, name, value));

        try
        {
            // Reads the signed byte as unsigned and stores it in a short, so the bound value lies
            // in 0..255. For example, -1 becomes 256 + (-1) = 255, -128 becomes 128, and 127 stays
            // 127.
            short val = value < 0 ? (short) (256 + value) : (short) value;

            _ps.set(index, val);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setChar(int index, String name, char value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setChar", index, name, value));

        try
        {
            // The char is bound as a one-character string.
            _ps.set(index, Character.valueOf(value).toString());
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setDate(int index, String name, Date value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setDate", index, name, value));

        // A null date is not replaced here; it reaches `setNullableDate` and is bound as SQL NULL.
        // The same holds for the datetime, decimal, integer and time setters below.
        setNullableDate(index, name, value);
    }

    @Override
    public void setDateTime(int index, String name, Timestamp value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setDateTime", index, name, value));

        setNullableDateTime(index, name, value);
    }

    @Override
    public void setDecimal(int index, String name, BigDecimal value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setDecimal", index, name, value));

        // The conversion to an UltraLite decimal, including the precision and scale rules, happens
        // in `setNullableDecimal`.
        setNullableDecimal(index, name, value);
    }

    @Override
    public void setDouble(int index, String name, double value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setDouble", index, name, value));

        try
        {
            _ps.set(index, value);
        }
        catch (ULjException ex)
        {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setFloat(int index, String name, float value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setFloat", index, name, value));

        try
        {
            _ps.set(index, value);
        }
        catch (ULjException ex)
        {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setInt(int index, String name, int value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setInt", index, name, value));

        try
        {
            _ps.set(index, value);
        }
        catch (ULjException ex)
        {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setInteger(int index, String name, BigInteger value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setInteger",
                            index, name, value));

        // The conversion of the `BigInteger` to a zero-scale decimal happens in
        // `setNullableInteger`.
        setNullableInteger(index, name, value);
    }

    @Override
    public void setLong(int index, String name, long value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setLong", index, name, value));

        try
        {
            _ps.set(index, value);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableBinary(int index, String name, byte[] value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)",
                    "setNullableBinary", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value);
        }
        catch (ULjException ex)
        {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableBoolean(int index, String name, Boolean value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)",
                    "setNullableBoolean", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value?1:0);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableByte(int index, String name, Byte value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setNullableByte", index, name, value));

        try
        {
            if (value == null)
            {
                _ps.setNull(index);
            }
            else
            {
                byte v = value.byteValue();
                // Same unsigned mapping as `setByte`: for example, -2 becomes 254, and
                // non-negative values pass through unchanged.
                short val = v < 0 ? (short) (256 + v) : (short) v;

                _ps.set(index, val);
            }
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableChar(int index, String name, Character value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(), 
                    String.format("%s(%d, %s, %s)", "setNullableChar", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value.toString());
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableDate(int index, String name, Date value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)", "setNullableDate", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableDateTime(int index, String name, Timestamp value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableDateTime", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableDecimal(int index, String name, BigDecimal value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableDecimal", index, name, value));

        try
        {
            if (value == null)
            {
                _ps.setNull(index);
            }
            else
            {
                // The raw UltraLite connection is needed because `DecimalNumber` values are
                // created by the connection, not by the statement.
                Connection conn = (Connection) _cw.getConnection();
                // A negative scale is normalised to 0, which never rounds. For example, 1.2E+3
                // (unscaled 12, scale -2) becomes 1200 with scale 0 and precision 4.
                BigDecimal d = value.scale() < 0 ? value.setScale(0) : value;
                // Plain notation keeps the string free of an exponent, so it matches the precision
                // and scale passed alongside it.
                String valueStr = d.toPlainString();
                int precision = d.precision(), scale = d.scale();
                
                // Fractions below one can have fewer significant digits than scale digits. For
                // example, 0.005 has precision 1 and scale 3, so precision is raised to 3 to keep
                // precision no smaller than scale.
                if (precision < scale) {
                    precision = scale;
                }
                
                // The decimal is built from its text with the computed precision and scale. For
                // 12.50 that means precision 4, scale 2 and the text "12.50".
                DecimalNumber bigint = conn.createDecimalNumber(precision, scale, valueStr);

                _ps.set(index, bigint);
            }

        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableDouble(int index, String name, Double value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableDouble", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value.doubleValue());

        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableFloat(int index, String name, Float value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableFloat", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value.floatValue());

        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableInt(int index, String name, Integer value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableInt", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value.intValue());
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableInteger(int index, String name, BigInteger value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableInteger", index, name, value));

        try
        {
            if (value == null)
            {
                _ps.setNull(index);
            }
            else
            {
                Connection conn = (Connection) _cw.getConnection();
                String valueStr = value.toString();
                // Precision is the length of the decimal string with scale 0, so a leading minus
                // sign counts as one position. For example, 123 gives precision 3, while -123
                // gives precision 4.
                DecimalNumber bigint =
                    conn.createDecimalNumber(valueStr.length(), 0,
                                             valueStr);

                _ps.set(index, bigint);
            }

        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableLong(int index, String name, Long value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableLong", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value.longValue());

        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableShort(int index, String name, Short value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableShort", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value.shortValue());
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableString(int index, String name, String value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableString", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value);
        }
        catch (ULjException ex)
        {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setNullableTime(int index, String name, Time value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setNullableTime", index, name, value));

        try
        {
            if (value == null)
                _ps.setNull(index);
            else
                _ps.set(index, value);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setShort(int index, String name, short value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)", "setShort", index, name, value));

        try
        {
            _ps.set(index, value);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public void setString(int index, String name, String value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)",
                    "setString", index, name, value));

        // NULL is treated as ""
        if (value == null)
            value = "";

        // An empty string is bound rather than SQL NULL. The call is traced again by
        // `setNullableString`.
        setNullableString(index, name, value);
    }

    @Override
    public void setTime(int index, String name, Time value)
    {
        if (SqlTrace.getEnabled(getConnectionProfile()))
            SqlTrace.logIndent(getConnectionProfile(),
                    String.format("%s(%d, %s, %s)", "setTime", index, name, value));

        setNullableTime(index, name, value);
    }

    @Override
    public ConnectionProfile getConnectionProfile()
    {
        // Every setter's trace check goes through here, so each traced call reads the profile from
        // the connection wrapper.
        return _cw.getConnectionProfile();
    }

    @Override
    public OutputStream getBlobOutputStream(int index, String name)
    {
        try
        {
            // The parameter name is ignored. Only the index selects the blob parameter, and the
            // same applies to `getClobWriter`.
            return _ps.getBlobOutputStream(index);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }

    @Override
    public Writer getClobWriter(int index, String name)
    {
        try
        {
            return _ps.getClobWriter(index);
        } catch (ULjException ex) {
            throw new PersistenceException(21012,
                                           ex);
        }
    }
}
