/*
 * Keeps a single-row table holding a rolling submit id counter and a stored cid.
 * createSubmitidTable creates the table and seeds row pk 1 with id 1 and cid 0. It must run before
 * the other methods, which throw PersistenceException 21036 on an empty table. generateId reads
 * and advances the counter, updateCid overwrites the cid, and loadCid reads it back. Each method
 * holds the connection's monitor, so its read-then-write is not interleaved with other code
 * locking the same connection. ULjException is wrapped as PersistenceException 21012, and the two
 * writing methods roll back first.
 */
package com.sybase.sup.client.mbs;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.DatabaseBase;
import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.StringList;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.PersistenceException;

public class SubmitIdGenerator {
    /**
     * Held as a long so the comparison with the id read as a long needs no cast.
     */
    public static final long MAX_SUBMIT_ID = Integer.MAX_VALUE; //2147483647

    private static String SUBMITID_TABLE_NAME = "mbs_submitid_generator";

    private static String ID_COL = "id";

    private static String CID_COL = "cid";

    public static void createSubmitidTable(ConnectionWrapper conn) {
        StringList _sqls = new StringList();
        _sqls.add("create table  \"" + SUBMITID_TABLE_NAME + "\" ( \"pk\" integer , \"" + ID_COL
                + "\" integer, \"" + CID_COL + "\" integer ,primary key(\"pk\"))");
        // The seed row means the first generateId returns 1 and loadCid returns 0 until updateCid
        // runs.
        _sqls.add("INSERT INTO " + SUBMITID_TABLE_NAME+ " (pk, id, cid) values(1, 1, 0)");
        DatabaseBase.executeBatchSQLs(conn, _sqls);
    }

    /**
     * Returns the stored value, then stores the next one. Stored 5 returns 5 and leaves 6. Stored
     * 2147483647 returns 2147483647 and leaves 1, so ids run from 1 to MAX_SUBMIT_ID and then
     * restart at 1.
     */
    public static long generateId(ConnectionWrapper conn) {
        long id = 0;
        try {
            synchronized (conn) {
                PreparedStatement ps = null;
                try {
                    // There is no WHERE clause, so only the first row returned is used.
                    String sql = "SELECT id FROM " + SUBMITID_TABLE_NAME;
                    ps = StatementUtil.prepareStatement(conn, sql);
                    ResultSet rs = ps.executeQuery();
                    if (ResultUtil.next(conn.getConnectionProfile(), rs)) {
                        id = ResultUtil.getLong(conn.getConnectionProfile(), rs, ID_COL, 1);
                        String updSql = "UPDATE " + SUBMITID_TABLE_NAME + " set " + ID_COL
                                + " = " + ID_COL + " + 1";
                        // The SELECT statement is closed before ps is reused for the update, so
                        // the finally block only has to close the latest statement.
                        StatementUtil.close(conn.getConnectionProfile(), ps);
                        //Reset submitId when it exceed largest value of 32 bit signed int.
                        if (id >= MAX_SUBMIT_ID) {
                            updSql = "UPDATE " + SUBMITID_TABLE_NAME + " set " + ID_COL + " = 1";
                        }
                        ps = StatementUtil.prepareStatement(conn, updSql);
                        ps.execute();
                        // The read and the increment are committed together while the lock is
                        // held, so no two callers on this connection get the same id.
                        ConnectionUtil.autoCommit(conn);
                    } else {
                        throw new PersistenceException(21036,
                                "No data in " + SUBMITID_TABLE_NAME);
                    }

                } finally {
                    if (ps != null) {
                        StatementUtil.close(conn.getConnectionProfile(), ps);
                    }
                }
            }
            return id;
        } catch (ULjException e) {
            ConnectionUtil.autoRollback(conn);
            throw new PersistenceException(21012, e.toString(), e);
        }
    }

    public static void updateCid(ConnectionWrapper conn, int cid)
    {
        try {
            synchronized (conn) {
                PreparedStatement ps = null;
                try {
                    // There is no WHERE clause, so every row is updated; the seed leaves exactly
                    // one.
                    String sql = "UPDATE " + SUBMITID_TABLE_NAME + " set " + CID_COL + " = ?";
                    ps = StatementUtil.prepareStatement(conn, sql);
                    StatementUtil.setInt(conn, ps, CID_COL, 1, cid);
                    ps.execute();
                    ConnectionUtil.autoCommit(conn);
                } finally {
                    if (ps != null) {
                        StatementUtil.close(conn.getConnectionProfile(), ps);
                    }
                }
            }
        } catch (ULjException e) {
            ConnectionUtil.autoRollback(conn);
            throw new PersistenceException(21012, e.toString(), e);
        }
    }

    /**
     * Only reads, so unlike the two writing methods it does not roll back on failure.
     */
    public static int loadCid(ConnectionWrapper conn) {
        int cid = 0;
        try {
            synchronized (conn) {
                PreparedStatement ps = null;
                try {
                    String sql = "SELECT " + CID_COL + " FROM " + SUBMITID_TABLE_NAME;
                    ps = StatementUtil.prepareStatement(conn, sql);
                    ResultSet rs = ps.executeQuery();
                    if (ResultUtil.next(conn.getConnectionProfile(), rs)) {
                        cid = ResultUtil.getInt(conn.getConnectionProfile(), rs, CID_COL, 1);
                    } else {
                        throw new PersistenceException(21036,
                                "No data in " + SUBMITID_TABLE_NAME);
                    }

                } finally {
                    if (ps != null) {
                        StatementUtil.close(conn.getConnectionProfile(), ps);
                    }
                }
            }
            return cid;
        } catch (ULjException e) {
            throw new PersistenceException(21012, e.toString(), e);
        }
    }
        
    
}
