// Replacement of an outside embedded SQL database package that cannot be had: a small working
// version with only the members this project calls, handing the real work to the H2 engine.
package com.ianywhere.ultralitejni12;

import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps a database's replication state in its schema sync_meta: each table's synchronize mode,
 * the publications and their tables, each publication's last download time, and, for each table
 * with a primary key that is synchronized, the keys of its rows changed locally (kept by a trigger).
 * Synchronizing uploads the changed rows of the tables synchronized both ways to the stand-in
 * server's table of the same name (creating it with the local shape when missing), then downloads
 * each table: the server's rows are written over the local ones, and local rows that the server
 * lacks are deleted, except, in a download-only table, rows changed locally since (such as pending
 * changes that the server has not replayed yet). Byte counts are the lengths of the values' text (or bytes) moved. A table with
 * no primary key is only downloaded. Each sync's authentication parameters are handed to the back end as a
 * row (id, sync_user, parms) of the server's table sync_authentication.
 */
final class Replication {
    private Replication() {
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static String list(List<String> names, String prefix) {
        StringBuilder b = new StringBuilder();
        for (String n : names) b.append(b.length() == 0 ? "" : ", ").append(prefix).append(quote(n));
        return b.toString();
    }

    private static String marks(int count) {
        String[] m = new String[count];
        Arrays.fill(m, "?");
        return String.join(", ", m);
    }

    /** Creates the bookkeeping tables of a new database. */
    static void prepare(Statement s) throws SQLException {
        s.execute("create schema sync_meta");
        s.execute("create table sync_meta.sync_table(tbl varchar(128) primary key, sync_mode varchar(10))");
        s.execute("create table sync_meta.publication(pub_name varchar(128) primary key, last_download timestamp)");
        s.execute("create table sync_meta.article(pub_name varchar(128), ord int, tbl varchar(128), primary key(pub_name, ord))");
    }

    /** Records a new table's mode; a table synchronized both ways gets its change log and trigger. */
    static void tableCreated(java.sql.Connection c, String table, String mode) throws SQLException {
        List<String> keys = keyColumns(c, table);
        if (mode == null && keys.isEmpty()) mode = "download";
        try (Statement s = c.createStatement();
             java.sql.PreparedStatement ps = c.prepareStatement("merge into sync_meta.sync_table key(tbl) values(?, ?)")) {
            ps.setString(1, table);
            ps.setString(2, mode == null ? "all" : mode);
            ps.executeUpdate();
            if (mode == null || !keys.isEmpty() && mode.equals("download")) {
                s.execute("create table sync_meta." + quote(table) + " as select " + list(keys, "") + " from " + quote(table) + " with no data");
                s.execute("create trigger " + quote(table + "$sync") + " after insert, update, delete on " + quote(table)
                    + " for each row call '" + ChangeLog.class.getName() + "'");
            }
        }
        c.commit();
    }

    /** Records a publication and its tables. */
    static void publish(java.sql.Connection c, String name, List<String> tables) throws SQLException {
        try (java.sql.PreparedStatement pub = c.prepareStatement("merge into sync_meta.publication(pub_name) key(pub_name) values(?)");
             java.sql.PreparedStatement del = c.prepareStatement("delete from sync_meta.article where pub_name = ?");
             java.sql.PreparedStatement art = c.prepareStatement("insert into sync_meta.article(pub_name, ord, tbl) values(?, ?, ?)")) {
            pub.setString(1, name);
            pub.executeUpdate();
            del.setString(1, name);
            del.executeUpdate();
            for (int i = 0; i < tables.size(); i++) {
                art.setString(1, name);
                art.setInt(2, i);
                art.setString(3, tables.get(i));
                art.executeUpdate();
            }
        }
        c.commit();
    }

    private static ULjException noPublication(String name) {
        return new ULjException(-280, "publication '" + name + "' not found", null);
    }

    static Date lastDownload(java.sql.Connection c, String publication) throws ULjException {
        try (java.sql.PreparedStatement ps = c.prepareStatement("select last_download from sync_meta.publication where pub_name = ?")) {
            ps.setString(1, publication);
            java.sql.ResultSet rs = ps.executeQuery();
            if (!rs.next()) throw noPublication(publication);
            Timestamp t = rs.getTimestamp(1);
            return new Date(t == null ? 0 : t.getTime());
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    static void resetLastDownload(java.sql.Connection c, String publication) throws ULjException {
        try (java.sql.PreparedStatement ps = c.prepareStatement("update sync_meta.publication set last_download = null where pub_name = ?")) {
            ps.setString(1, publication);
            if (ps.executeUpdate() == 0) throw noPublication(publication);
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    private static Map<String, String> modes(java.sql.Connection c) throws SQLException {
        Map<String, String> modes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        try (Statement s = c.createStatement(); java.sql.ResultSet rs = s.executeQuery("select tbl, sync_mode from sync_meta.sync_table")) {
            while (rs.next()) modes.put(rs.getString(1), rs.getString(2));
        }
        return modes;
    }

    /** Rows changed since their last upload in the tables of publications that upload. */
    static int rowsToUpload(java.sql.Connection c) throws ULjException {
        try (Statement s = c.createStatement();
             java.sql.PreparedStatement ps = c.prepareStatement("select distinct t.tbl from sync_meta.sync_table t join sync_meta.article a"
                 + " on lower(a.tbl) = lower(t.tbl) where t.sync_mode = ?")) {
            ps.setString(1, "all");
            List<String> tables = new ArrayList<String>();
            for (java.sql.ResultSet rs = ps.executeQuery(); rs.next(); ) tables.add(rs.getString(1));
            int count = 0;
            for (String table : tables) {
                java.sql.ResultSet rs = s.executeQuery("select count(*) from sync_meta." + quote(table));
                rs.next();
                count += rs.getInt(1);
            }
            return count;
        } catch (SQLException ex) {
            throw ULjException.from(ex);
        }
    }

    static List<String> keyColumns(java.sql.Connection c, String table) throws SQLException {
        TreeMap<Short, String> keys = new TreeMap<Short, String>();
        try (java.sql.ResultSet rs = c.getMetaData().getPrimaryKeys(null, "PUBLIC", table)) {
            while (rs.next()) keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
        }
        return new ArrayList<String>(keys.values());
    }

    private static List<String> columns(ResultSetMetaData md) throws SQLException {
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= md.getColumnCount(); i++) names.add(md.getColumnName(i));
        return names;
    }

    private static List<String> columns(java.sql.Connection c, String from) throws SQLException {
        try (java.sql.PreparedStatement ps = c.prepareStatement("select * from " + from)) {
            return columns(ps.getMetaData());
        }
    }

    /** Keeps the keys of the rows that an insert, update or delete touches in the table's change log. */
    public static final class ChangeLog implements org.h2.api.Trigger {
        private int[] keys;
        private String merge;

        @Override
        public void init(java.sql.Connection c, String schema, String trigger, String table, boolean before, int type)
                throws SQLException {
            List<String> all = columns(c, quote(table));
            List<String> keyNames = columns(c, "sync_meta." + quote(table));
            keys = new int[keyNames.size()];
            for (int k = 0; k < keys.length; k++) keys[k] = all.indexOf(keyNames.get(k));
            merge = "merge into sync_meta." + quote(table) + " key(" + list(keyNames, "") + ") values(" + marks(keys.length) + ")";
        }

        @Override
        public void fire(java.sql.Connection c, Object[] oldRow, Object[] newRow) throws SQLException {
            try (java.sql.PreparedStatement ps = c.prepareStatement(merge)) {
                for (Object[] row : new Object[][] {oldRow, newRow}) {
                    if (row == null) continue;
                    for (int k = 0; k < keys.length; k++) ps.setObject(k + 1, row[keys[k]]);
                    ps.executeUpdate();
                }
            }
        }
    }

    private static void progress(SyncParms p, int state) throws ULjException {
        SyncObserver o = p.getSyncObserver();
        SyncResult r = p.getSyncResult();
        boolean cancel = o != null && o.syncProgress(state, r);
        r.receivedByteCount = r.sentByteCount = r.receivedRowCount = r.sentRowCount = 0; // the next call counts anew
        if (cancel && state < 12) {
            throw new ULjException(-299, "synchronization cancelled", null);
        }
    }

    static void synchronize(java.sql.Connection c, SyncParms p) throws ULjException {
        SyncResult r = p.getSyncResult();
        r.currentTableName = null;
        r.receivedByteCount = r.sentByteCount = r.receivedRowCount = r.sentRowCount = r.streamErrorCode = r.authValue = 0;
        r.streamErrorMessage = null;
        java.sql.Connection server = null;
        ULjException failure;
        try {
            List<String> tables = new ArrayList<String>();
            List<String> publications = new ArrayList<String>();
            for (String pub : (p.publications == null ? "" : p.publications).split(",")) {
                if (pub.trim().isEmpty()) continue;
                publications.add(pub.trim());
                lastDownload(c, pub.trim());
                try (java.sql.PreparedStatement ps = c.prepareStatement("select tbl from sync_meta.article where pub_name = ? order by ord")) {
                    ps.setString(1, pub.trim());
                    java.sql.ResultSet rs = ps.executeQuery();
                    while (rs.next()) if (!tables.contains(rs.getString(1))) tables.add(rs.getString(1));
                }
            }
            List<String> order = new ArrayList<String>();
            for (String t : (p.tableOrder == null ? "" : p.tableOrder).split(",")) order.add(Dialect.unquote(t.trim()).toLowerCase());
            tables.sort((a, b) -> rank(order, a) - rank(order, b));
            Map<String, String> modes = modes(c);
            progress(p, 0);
            progress(p, 1);
            StreamHTTPParms stream = p.getStreamParms();
            try {
                // Real UltraLiteJ synchronizes through a MobiLink server over the HTTP stream.
                // This stub instead opens a direct H2 JDBC connection over TCP to a database at
                // the stream parameters' host and port. It signs in with the sync user name and
                // password, and uses no other stream setting.
                server = DatabaseManager.open("jdbc:h2:tcp://" + stream.host + ":" + stream.port + "/" + SyncParms.DATABASE
                    + ConfigFile.MODE, p.userName, p.password == null ? "" : p.password);
            } catch (SQLException ex) {
                if (ex.getErrorCode() == 28000) {
                    r.authValue = 4000;
                    throw new ULjException(-1497, "INVALID_MOBILINK_ID_OR_PASSWORD: user '" + p.userName + "' refused by the server", ex);
                }
                throw ex;
            }
            r.authValue = 1000;
            authenticationParms(server, p);
            progress(p, 2);
            for (String t : tables) {
                if (!"all".equals(modes.get(t))) continue;
                r.currentTableName = t;
                progress(p, 3);
                upload(c, server, t, r);
                progress(p, 4);
            }
            progress(p, 5);
            server.commit();
            c.commit();
            progress(p, 6);
            if (!p.uploadOnly) {
                for (String t : tables) {
                    String mode = modes.get(t);
                    if (!"all".equals(mode) && !"download".equals(mode)) continue;
                    r.currentTableName = t;
                    progress(p, 7);
                    download(c, server, t, mode, r);
                    progress(p, 8);
                }
                progress(p, 9);
                try (java.sql.PreparedStatement ps = c.prepareStatement("update sync_meta.publication set last_download = ? where pub_name = ?")) {
                    for (String pub : publications) {
                        ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                        ps.setString(2, pub);
                        ps.executeUpdate();
                    }
                }
                c.commit();
                progress(p, 10);
            }
            progress(p, 11);
            server.close();
            progress(p, 12);
            return;
        } catch (SQLException ex) {
            if (server == null || ex.getErrorCode() == 90067) {
                r.streamErrorCode = ex.getErrorCode();
                r.streamErrorMessage = ex.getMessage();
                failure = new ULjException(-1305, "communication error: " + ex.getMessage(), ex);
            } else {
                failure = new ULjException(-857, "synchronization failed: " + ex.getMessage(), ex);
            }
        } catch (ULjException ex) {
            failure = ex;
        }
        try {
            c.rollback();
            if (server != null) server.close();
        } catch (SQLException ignored) {
            // the failure reported is the first one
        }
        if (p.getSyncObserver() != null) p.getSyncObserver().syncProgress(14, r);
        throw failure;
    }

    /** Hands the sync's authentication parameters to the back end: a row per sync in sync_authentication. */
    private static void authenticationParms(java.sql.Connection server, SyncParms p) throws SQLException {
        try (Statement s = server.createStatement()) {
            s.execute("create table if not exists \"sync_authentication\"(\"id\" bigint generated by default as identity primary key,"
                + " \"sync_user\" varchar(128), \"parms\" varchar(100000))");
        }
        try (java.sql.PreparedStatement ps = server.prepareStatement("insert into \"sync_authentication\"(\"sync_user\", \"parms\") values(?, ?)")) {
            ps.setString(1, p.userName);
            ps.setString(2, p.authenticationParms);
            ps.executeUpdate();
        }
    }

    private static int rank(List<String> order, String table) {
        int i = order.indexOf(table.toLowerCase());
        return i < 0 ? order.size() : i;
    }

    private static Object value(java.sql.ResultSet rs, int column) throws SQLException {
        Object v = rs.getObject(column);
        if (v instanceof Clob) return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        if (v instanceof Blob) return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        return v;
    }

    private static int size(Object v) {
        if (v == null) return 0;
        return v instanceof byte[] ? ((byte[]) v).length : String.valueOf(v).getBytes(StandardCharsets.UTF_8).length;
    }

    /** Creates the server's table with the local table's columns and key when it has none. */
    private static void serverTable(java.sql.Connection c, java.sql.Connection server, String table) throws SQLException {
        try (java.sql.ResultSet rs = server.getMetaData().getTables(null, "PUBLIC", table, null)) {
            if (rs.next()) return;
        }
        StringBuilder ddl = new StringBuilder("create table ").append(quote(table)).append(" (");
        try (java.sql.PreparedStatement ps = c.prepareStatement("select * from " + quote(table))) {
            ResultSetMetaData md = ps.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                ddl.append(quote(md.getColumnName(i))).append(' ').append(md.getColumnTypeName(i));
                switch (md.getColumnType(i)) {
                case Types.VARCHAR: case Types.CHAR: case Types.VARBINARY: case Types.BINARY:
                    ddl.append('(').append(md.getPrecision(i)).append(')');
                    break;
                case Types.DECIMAL: case Types.NUMERIC:
                    ddl.append('(').append(md.getPrecision(i)).append(", ").append(md.getScale(i)).append(')');
                    break;
                case Types.TIME: case Types.TIMESTAMP:
                    ddl.append('(').append(md.getScale(i)).append(')');
                    break;
                default:
                }
                ddl.append(", ");
            }
        }
        List<String> keys = keyColumns(c, table);
        ddl.append(keys.isEmpty() ? "" : "primary key (" + list(keys, "") + ")");
        try (Statement s = server.createStatement()) {
            s.execute(keys.isEmpty() ? ddl.substring(0, ddl.length() - 2) + ")" : ddl + ")");
        }
    }

    private static void upload(java.sql.Connection c, java.sql.Connection server, String table, SyncResult r) throws SQLException {
        serverTable(c, server, table);
        String log = "sync_meta." + quote(table);
        List<String> keys = columns(c, log);
        StringBuilder match = new StringBuilder();
        for (String k : keys) match.append(match.length() == 0 ? "" : " and ").append("l.").append(quote(k)).append(" = t.").append(quote(k));
        try (Statement s = c.createStatement()) {
            java.sql.ResultSet rs = s.executeQuery("select t.* from " + quote(table) + " t where exists (select 1 from " + log + " l where " + match + ")");
            List<String> cols = columns(rs.getMetaData());
            try (java.sql.PreparedStatement merge = server.prepareStatement("merge into " + quote(table) + " (" + list(cols, "")
                    + ") key(" + list(keys, "") + ") values(" + marks(cols.size()) + ")")) {
                while (rs.next()) {
                    for (int i = 1; i <= cols.size(); i++) {
                        Object v = value(rs, i);
                        merge.setObject(i, v);
                        r.sentByteCount += size(v);
                    }
                    merge.executeUpdate();
                    r.sentRowCount++;
                }
            }
            rs = s.executeQuery("select l.* from " + log + " l where not exists (select 1 from " + quote(table) + " t where " + match + ")");
            StringBuilder where = new StringBuilder();
            for (String k : keys) where.append(where.length() == 0 ? "" : " and ").append(quote(k)).append(" = ?");
            try (java.sql.PreparedStatement delete = server.prepareStatement("delete from " + quote(table) + " where " + where)) {
                while (rs.next()) {
                    for (int i = 1; i <= keys.size(); i++) {
                        delete.setObject(i, rs.getObject(i));
                        r.sentByteCount += size(rs.getObject(i));
                    }
                    delete.executeUpdate();
                    r.sentRowCount++;
                }
            }
            s.executeUpdate("delete from " + log);
        }
    }

    private static void download(java.sql.Connection c, java.sql.Connection server, String table, String mode, SyncResult r)
            throws SQLException {
        serverTable(c, server, table);
        try (Statement local = c.createStatement(); Statement s = server.createStatement()) {
            java.sql.ResultSet rs = s.executeQuery("select * from " + quote(table));
            List<String> cols = columns(rs.getMetaData());
            List<String> keys = keyColumns(c, table);
            StringBuilder match = new StringBuilder();
            for (String k : keys) match.append(" and k.").append(quote(k)).append(" = t.").append(quote(k));
            local.executeUpdate(keys.isEmpty() ? "delete from " + quote(table) : "delete from " + quote(table) + " t where "
                + (mode.equals("all") ? "1 = 1" : "not exists (select 1 from sync_meta." + quote(table) + " k where 1 = 1" + match + ")"));
            StringBuilder where = new StringBuilder("1 = 1");
            for (String k : keys) where.append(" and ").append(quote(k)).append(" = ?");
            try (java.sql.PreparedStatement insert = c.prepareStatement((keys.isEmpty() ? "insert into " : "merge into ") + quote(table)
                    + " (" + list(cols, "") + ")" + (keys.isEmpty() ? "" : " key(" + list(keys, "") + ")") + " values(" + marks(cols.size()) + ")");
                 java.sql.PreparedStatement forget = keys.isEmpty() ? null
                     : c.prepareStatement("delete from sync_meta." + quote(table) + " where " + where)) {
                while (rs.next()) {
                    for (int i = 1; i <= cols.size(); i++) {
                        Object v = value(rs, i);
                        insert.setObject(i, v);
                        r.receivedByteCount += size(v);
                    }
                    insert.executeUpdate();
                    r.receivedRowCount++;
                    if (forget == null) continue;
                    for (int k = 0; k < keys.size(); k++) forget.setObject(k + 1, value(rs, cols.indexOf(keys.get(k)) + 1));
                    forget.executeUpdate(); // the row written is the server's, not a local change
                }
            }
        }
    }
}
