package com.sybase.afx;

import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.DataSourceInfo;
import com.sybase.afx.util.StringUtil;
import com.sybase.collections.StringList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Database steps shared by the database delegates.
 */
public abstract class DatabaseBase {

    /**
     * True when the database file exists.
     */
    public static boolean databaseExists(DataSourceInfo dsi) {
        return new File(dsi.getDatabaseFile()).exists();
    }

    public static void deleteDatabase(DataSourceInfo dsi) {
        // Every connection of the data source is closed before the database is dropped.
        ConnectionUtil.closeAll(dsi);
        ConnectionUtil.dropDatabase(dsi);
    }

    /**
     * Runs each statement in order; each one commits unless a transaction is open.
     */
    public static void executeBatchSQLs(ConnectionWrapper conn, StringList sqls) {
        for (String sql : sqls) {
            // A failing statement ends the loop, so later statements are not run.
            ManagedStatement ms = ManagedStatement.prepare(conn, sql);
            try {
                ms.execute();
            } finally {
                // Closed in finally so a statement that throws is still released.
                ms.close();
            }
        }
    }

    /**
     * Submits each pending entity in list order.
     */
    public static void submitPendingOperationsList(List<?> entities) {
        // Each element must be an AbstractEntity, or the cast throws after the earlier entities
        // were already submitted.
        for (Object entity : entities) {
            ((AbstractEntity) entity).submitPending();
        }
    }

    /**
     * The entity names of the comma-separated groups, group by group, from the map of each group's
     * names.
     */
    public static String[] getMBONames(String groups, Hashtable<String, Vector<String>> publications) {
        List<String> names = new ArrayList<String>();
        for (String group : StringUtil.getCommaSeparatedList(groups)) {
            Vector<String> groupNames = publications.get(group);
            // A group with no entry in the map adds nothing. A name listed under two groups
            // appears twice.
            if (groupNames != null) {
                names.addAll(groupNames);
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
