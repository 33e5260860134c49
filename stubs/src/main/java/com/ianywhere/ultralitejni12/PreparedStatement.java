// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * A prepared statement; parameters are numbered from 1 as they stand in the statement's text.
 */
public class PreparedStatement {
    private final Connection conn;
    private final Dialect dialect;
    private final java.sql.PreparedStatement jdbc;
    private final Map<Integer, Object> streams = new HashMap<Integer, Object>();

    PreparedStatement(Connection conn, Dialect dialect, java.sql.PreparedStatement jdbc) {
        this.conn = conn;
        this.dialect = dialect;
        this.jdbc = jdbc;
    }

    private void bind(int index, Object value) throws ULjException {
        if (index < 1 || index >= dialect.parameters.length) {
            throw new ULjException(-689, "no parameter " + index, null);
        }
        int at = dialect.parameters[index];
        if (at == 0 || jdbc == null) return;
        try {
            if (value instanceof java.util.Date && !(value instanceof Timestamp || value instanceof java.sql.Time
                    || value instanceof java.sql.Date)) {
                value = new Timestamp(((java.util.Date) value).getTime());
            }
            jdbc.setObject(at, value);
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    public void set(int index, boolean value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, short value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, int value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, long value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, float value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, double value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, String value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, byte[] value) throws ULjException {
        bind(index, value);
    }

    /** A java.sql Date, Time or Timestamp binds as such; any other Date as a timestamp. */
    public void set(int index, java.util.Date value) throws ULjException {
        bind(index, value);
    }

    public void set(int index, DecimalNumber value) throws ULjException {
        bind(index, value == null ? null : value.value);
    }

    public void set(int index, UUIDValue value) throws ULjException {
        bind(index, value == null ? null : value.value);
    }

    public void setNull(int index) throws ULjException {
        bind(index, null);
    }

    /** What is written is bound when the statement runs. */
    public OutputStream getBlobOutputStream(int index) throws ULjException {
        bind(index, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        streams.put(index, out);
        return out;
    }

    /** What is written is bound when the statement runs. */
    public Writer getClobWriter(int index) throws ULjException {
        bind(index, null);
        StringWriter out = new StringWriter();
        streams.put(index, out);
        return out;
    }

    private void bindStreams() throws ULjException {
        for (Map.Entry<Integer, Object> e : streams.entrySet()) {
            Object out = e.getValue();
            bind(e.getKey(), out instanceof StringWriter ? out.toString() : ((ByteArrayOutputStream) out).toByteArray());
        }
        streams.clear();
    }

    /** Runs the statement; true once it has run. */
    public boolean execute() throws ULjException {
        try {
            if (dialect.publication != null) {
                Replication.publish(conn.jdbc, dialect.publication, dialect.tables);
                return true;
            }
            bindStreams();
            jdbc.execute();
            if (dialect.createdTable != null) Replication.tableCreated(conn.jdbc, dialect.createdTable, dialect.syncMode);
            return true;
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    /** A scrollable result. */
    public ResultSet executeQuery() throws ULjException {
        bindStreams();
        try {
            return new ResultSet(jdbc.executeQuery());
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    public void close() throws ULjException {
        try {
            if (jdbc != null) jdbc.close();
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }
}
