// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;

/**
 * A scrollable query result; columns are numbered from 1.
 */
public class ResultSet {
    private final java.sql.ResultSet rs;

    private interface Read<T> {
        T run() throws SQLException;
    }

    ResultSet(java.sql.ResultSet rs) {
        this.rs = rs;
    }

    private static <T> T read(Read<T> r) throws ULjException {
        try {
            return r.run();
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    public boolean next() throws ULjException {
        return read(rs::next);
    }

    public boolean previous() throws ULjException {
        return read(rs::previous);
    }

    public boolean first() throws ULjException {
        return read(rs::first);
    }

    public boolean last() throws ULjException {
        return read(rs::last);
    }

    /** @return whether there are rows after this position */
    public boolean beforeFirst() throws ULjException {
        return read(() -> { rs.beforeFirst(); return rs.isBeforeFirst(); });
    }

    /** @return whether there are rows before this position */
    public boolean afterLast() throws ULjException {
        return read(() -> { rs.afterLast(); return rs.isAfterLast(); });
    }

    public boolean relative(int rows) throws ULjException {
        return read(() -> rs.relative(rows));
    }

    /** The number of rows, counting no further than threshold when it is above 0. */
    public long getRowCount(long threshold) throws ULjException {
        return read(() -> {
            int at = rs.getRow();
            boolean after = rs.isAfterLast();
            long count = rs.last() ? rs.getRow() : 0;
            if (at > 0) rs.absolute(at);
            else if (after) rs.afterLast();
            else rs.beforeFirst();
            return threshold > 0 ? Math.min(count, threshold) : count;
        });
    }

    public void close() throws ULjException {
        read(() -> { rs.close(); return null; });
    }

    public boolean isNull(int column) throws ULjException {
        return read(() -> rs.getObject(column) == null);
    }

    public boolean getBoolean(int column) throws ULjException {
        return read(() -> rs.getBoolean(column));
    }

    public int getInt(int column) throws ULjException {
        return read(() -> rs.getInt(column));
    }

    public long getLong(int column) throws ULjException {
        return read(() -> rs.getLong(column));
    }

    public float getFloat(int column) throws ULjException {
        return read(() -> rs.getFloat(column));
    }

    public double getDouble(int column) throws ULjException {
        return read(() -> rs.getDouble(column));
    }

    public String getString(int column) throws ULjException {
        return read(() -> rs.getString(column));
    }

    public byte[] getBytes(int column) throws ULjException {
        return read(() -> rs.getBytes(column));
    }

    /** A DATE, TIME or TIMESTAMP column's value (as java.sql Date, Time or Timestamp), milliseconds kept. */
    public Date getDate(int column) throws ULjException {
        return read(() -> {
            switch (rs.getMetaData().getColumnType(column)) {
            case Types.DATE: return rs.getDate(column);
            case Types.TIME: return rs.getTime(column);
            default: return rs.getTimestamp(column);
            }
        });
    }

    public DecimalNumber getDecimalNumber(int column) throws ULjException {
        BigDecimal d = read(() -> rs.getBigDecimal(column));
        return d == null ? null : new DecimalNumber(d);
    }

    public UUIDValue getUUIDValue(int column) throws ULjException {
        UUID u = read(() -> rs.getObject(column, UUID.class));
        return u == null ? null : new UUIDValue(u);
    }

    public InputStream getBlobInputStream(int column) throws ULjException {
        return read(() -> rs.getBinaryStream(column));
    }

    public Reader getClobReader(int column) throws ULjException {
        return read(() -> rs.getCharacterStream(column));
    }
}
