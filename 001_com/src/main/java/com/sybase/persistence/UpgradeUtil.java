/*
 * Reads and upgrades the database schema version, and only the MBS sync type gets an actual schema
 * change. For MBS, upgradeSchema takes the version from checkVersion. Below version 1, it adds a
 * length column for each BLOB and CLOB attribute to the entity table, and also to the matching
 * "_os" table when the entity has a "pending" attribute. It then records version 1 through
 * updateSchemaVersion. Versions are stored in a "schema_version" table and cached per package name
 * in a static map. Later reads return the cached value without touching the database. The
 * delegate's callback handler hears about the upgrade both before and after it runs.
 */
package com.sybase.persistence;

import android.util.Log;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.StringList;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.EntityMetaDataList;
import com.sybase.sup.client.persistence.ContextRepository;
import com.sybase.sup.client.persistence.DatabaseDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that takes care of schema upgrade.
 * <p>
 * It checks the database version and does appropriate change to database schema. If it is under MBS sync type, then
 * version 1 is used. if it is under RBS sync type, then latest version is used.
 * <p>
 * Right now, it is used to add the length columns of BLOB and CLOB attributes.
 * 
 */
public class UpgradeUtil {
    /** MBS database schema version 0 */
    public final static int MBS_DATABASE_SCHEMA_VERSION_0 = 0 ;
    /** MBS database schema version 1 */
    public final static int MBS_DATABASE_SCHEMA_VERSION_1 = 1 ;
    /** MBS Latest schema version. */
    public final static int MBS_DATABASE_SCHEMA_LATEST_VERSION = MBS_DATABASE_SCHEMA_VERSION_1 ;
    /** RBS Latest schema version. */
    public final static int RBS_DATABASE_SCHEMA_LATEST_VERSION = 2 ;
    
    
    /**
     * Keyed by DatabaseDelegate.getFullPackageName(). retrieveSchemaVersionFromDb fills it and
     * updateSchemaVersion overwrites it. Once a package has an entry, its version is never read
     * from the database again for as long as this class stays loaded.
     */
    private final static Map<String,Integer> DATABASE_VERSION_MAP = new HashMap<String,Integer>() ;
    
    // return the database schema version
    private static int checkVersion (DatabaseDelegate dbDelegate) {
        // Only MBS reads a stored version. Every other sync type is reported as
        // RBS_DATABASE_SCHEMA_LATEST_VERSION (2), and upgradeSchema makes no schema change for it.
        ContextRepository.SyncType type = ContextRepository.getInstance().getSyncType();
        if (type == ContextRepository.SyncType.MBS) {
            // at first time install, it will return 1
            if (!dbDelegate.databaseExists()) {
                return MBS_DATABASE_SCHEMA_VERSION_1 ;
            } else {
                // For an existing MBS database, the stored version decides. That read creates the
                // version table and records 0 if the table is absent.
                return retrieveSchemaVersionFromDb(dbDelegate);
            }
        }
        return RBS_DATABASE_SCHEMA_LATEST_VERSION ;
    }
    
    // using ULJ database api to check whether the version table exists.
    private static boolean checkVersionTableExists (ConnectionWrapper conn) {
        ResultSetWrapper rs = null ;
        ManagedQuery mq = null ;
        
        try {
            // Reads every table name from the catalog and compares each one case-insensitively in
            // Java. The finally block closes the result set and query both on the early true
            // return and when nothing matches.
            String sql = "select table_name from systable" ;
            mq = ManagedQuery.prepare(conn, sql) ;
            rs = mq.execute() ;

            while (rs.next()) {
                String name = rs.getString(1, "") ;
                if (name.equalsIgnoreCase("schema_version")) {
                    return true ;
                }
            }
        } finally {
            if (rs != null) rs.close() ;
            if (mq != null) mq.close() ;
        }
        return false ;
    }
    
    private static void createVersionTable (ConnectionWrapper conn) {
        ManagedStatement mq = null ;
        
        try {
            // The version column is the primary key, so any one version value can be stored in at
            // most one row.
            String sql = "create table \"schema_version\"(\"version\" integer, primary key(\"version\"))" ;
            mq = ManagedStatement.prepare(conn, sql) ;
            mq.execute() ;
        } finally {
            if (mq != null) mq.close() ;
        }
    }
    
    public static int retrieveSchemaVersionFromDb (DatabaseDelegate dbDelegate) {
        String packageName = dbDelegate.getFullPackageName();
        // A cached version is returned at once, without acquiring a connection.
        Integer iVersion = DATABASE_VERSION_MAP.get(packageName);
        if (iVersion != null) {
            return iVersion;
        }

        int version = 0;
        ConnectionWrapper conn = dbDelegate.acquireDBWriteConnection();

        try {
            // A database without the version table is treated as version 0. The table is created
            // and 0 is inserted, so later calls find both the table and a row.
            if (!checkVersionTableExists(conn)) {
                createVersionTable(conn);
                persistSchemaVersionToDb(conn, version);
            } else {
                
                ResultSetWrapper rs = null;
                ManagedQuery mq = null;

                try {
                    String sql = "select version from schema_version";
                    mq = ManagedQuery.prepare(conn, sql);
                    rs = mq.execute();

                    // With several rows, version keeps the value of the last row returned. With no
                    // rows it stays 0.
                    while (rs.next()) {
                        version = rs.getInt(1, "");
                    }
                } finally {
                    if (rs != null) rs.close();
                    if (mq != null) mq.close();
                }
            }
            
            // Cached only after the read or create succeeded. An exception skips this put, so the
            // next call tries the database again.
            DATABASE_VERSION_MAP.put(packageName, version);
        } finally {
            // The write connection is released in finally whether the lookup succeeded or threw.
            if (conn != null) dbDelegate.releaseDBConnection();
        }
        return version;
    }

    public static void updateSchemaVersion(DatabaseDelegate dbDelegate,
            int newVersion) {
        // Compares newVersion with the stored or cached version. A higher stored version throws
        // error 21126, an equal one does nothing, and a lower one inserts the new version. For
        // example, stored 0 and newVersion 1 inserts 1 and caches 1.
        int version = retrieveSchemaVersionFromDb(dbDelegate);
        if (version > newVersion) {
            throw new PersistenceException(
                    21126,
                    "Can not downgrade schema version");
        } else if (version < newVersion) {
            ConnectionWrapper conn = dbDelegate.acquireDBWriteConnection();
            
            try {
                persistSchemaVersionToDb(conn, newVersion);
                // If persistSchemaVersionToDb throws, this put is skipped and the cache keeps the
                // old version.
                DATABASE_VERSION_MAP.put(dbDelegate.getFullPackageName(), newVersion);
            } finally {
                if (conn != null) dbDelegate.releaseDBConnection();
            }
        }
    }
    
    // update database.
    private static void persistSchemaVersionToDb(
            ConnectionWrapper conn, int newVersion) {
        ManagedStatement mq = null;

        try {
            // The insert text comes from DatabaseDelegate for the given version. It is logged
            // before it is prepared and run.
            String sql = DatabaseDelegate.getInsertSchemaVersionStatement(newVersion);
            Log.d("persistSchemaVersionToDb", sql);
            mq = ManagedStatement.prepare(conn, sql);
            mq.execute() ;
        } finally {
            if (mq != null) mq.close() ;
        }
    }
    
    /**
     * The start time is taken first, so the final log line covers version checking, ALTER
     * execution and callbacks.
     */
    public static void upgradeSchema (DatabaseDelegate dbDelegate) {
        long current = System.currentTimeMillis() ;
        
        // check version
        int currentVersion = checkVersion(dbDelegate) ;
        
        // set destVersion
        if (ContextRepository.getInstance().getSyncType() == ContextRepository.SyncType.MBS) {
            // here is where it changes the table schema from 0 to 1
            int destVersion = MBS_DATABASE_SCHEMA_VERSION_1 ;

            // Called with the current and target versions even when currentVersion is already 1
            // and no ALTER statement will run.
            dbDelegate.getCallbackHandler().beforeSchemaUpgrade(
                                                    currentVersion, destVersion);
            // Only a version-0 database gets new columns. Version 1 skips straight to the version
            // update and the after-callback.
            if (currentVersion < MBS_DATABASE_SCHEMA_VERSION_1) {
                String sql1, sql2 ;
                DatabaseMetaData dbMetadata = dbDelegate.getMetaData() ;
                EntityMetaDataList entityList = dbMetadata.getEntityList() ;
                // The write connection is acquired before the ALTER list is built and released in
                // the finally block after the statements run.
                ConnectionWrapper conn = dbDelegate.acquireDBWriteConnection();
                
                StringList sqls = new StringList() ;
                // construct a list of alter table statements
                for (EntityMetaData entityMetaData : entityList) {
                    AttributeMetaDataList attrList = entityMetaData.getAttributes() ;
                    for (AttributeMetaData attributeMetaData : attrList) {
                        int typeCode = attributeMetaData.getDataType().getCode();
                        // only BLOB (18) and CLOB (19) attributes have a length column
                        if ( typeCode != 18 && 
                                typeCode != 19) {
                            continue ;
                        }
                        
                        try {
                            String attributeName = attributeMetaData.getName();
                            // The length attribute must be named after the data attribute plus
                            // "Length", for example "photo" gives "photoLength". Its own column
                            // name and type define the new column.
                            AttributeMetaData lengthAtt = entityMetaData.getAttribute(attributeName + "Length");
                            String columnName = lengthAtt.getColumn();
                            String columnType = lengthAtt.getColumnType();
                            String table = entityMetaData.getTable();
                            sql1 = getAlterTableSql(table, columnName, columnType) ;
                            sqls.addThis(sql1);
                            
                            // if it has "pending" attribute, there will be outstanding_operation table
                            // if it does not, this code is ignored.
                            boolean enablePending = entityMetaData.tryGetAttribute("pending") != null ;
                            if (enablePending) {
                                // The outstanding-operation table name is built by inserting "_os"
                                // before the table name's last character. For example, "abc"
                                // becomes "ab_osc".
                                String tableOS = 
                                        table.substring(0, table.length() - 1) + "_os" + table.charAt(table.length() - 1) ;
                                sql2 = getAlterTableSql(tableOS, columnName, columnType) ;
                                sqls.addThis(sql2);
                            }
                        } catch (com.sybase.reflection.NoSuchAttributeException nsae) {
                            Log.d("BigData", "Exception while retrieve length column name from class metadata.", nsae);
                            throw new PersistenceException(21012, nsae) ;
                        }
                    }
                }
                
                try {
                    // execute the list of alter table statements
                    synchronized (conn) {
                        PreparedStatement ps = null ;

                        for (String sql : sqls) {
                            try {
                                ps = StatementUtil.prepareStatement(conn, sql) ;
                                
                                ps.execute() ;

                                ConnectionUtil.autoCommit(conn) ;
                                Log.d("upgrade database schema: ", "execute : " + sql);
                            } catch (ULjException ex) {
                                throw new PersistenceException(21012, ex.getMessage(), ex) ;
                            } finally {
                                if (ps != null) {
                                    try {
                                        ps.close();
                                    } catch (ULjException ex) {
                                        throw new PersistenceException(21012, ex.getMessage(), ex) ;
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    if (conn != null) dbDelegate.releaseDBConnection();
                }
            }
            // The stored version becomes 1 after the loop, including when nothing needed altering.
            // The after-callback then gets the same version pair as the before-callback.
            updateSchemaVersion(dbDelegate, MBS_DATABASE_SCHEMA_VERSION_1) ;
            dbDelegate.getCallbackHandler().afterSchemaUpgrade(currentVersion, 
                                                               destVersion);
        }
        
        // Logged for every sync type, including the non-MBS path that changes nothing.
        Log.d("UpgradeUtil", "upgrade takes : " + (System.currentTimeMillis() - current) + "ms");
    }
    
    /**
     * For example, ("t", "c", "integer") gives "ALTER TABLE t ADD c integer DEFAULT '-1'", so
     * every existing row gets -1 in the new column.
     */
    private static String getAlterTableSql (
            String tableName, String columnName, String columnType) {
        StringBuilder sb = new StringBuilder() ;
        sb.append("ALTER TABLE ").append(tableName).append(" ADD ")
          .append(columnName).append(" ").append(columnType).append(" DEFAULT '-1'") ;
        
        String sql = sb.toString(); 
        return sql ;
    }
}
