package com.sybase.sup.client.persistence;

import android.util.Log;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.DatabaseInfo;
import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.DatabaseBase;
import com.sybase.afx.ulj.ConnectionProvider;
import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.DataSourceInfo;
import com.sybase.afx.ulj.DynamicQuery;
import com.sybase.afx.ulj.SqlTrace;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.ReadWriteLockManager;
import com.sybase.afx.util.DataEncryption;
import com.sybase.afx.util.DataEncryptionException;
import com.sybase.afx.util.DateTimeUtil;
import com.sybase.afx.util.MultipleReadWriteLock;
import com.sybase.afx.util.ReadWriteLock;
import com.sybase.afx.util.Utils;
import com.sybase.collections.GenericList;
import com.sybase.collections.ObjectList;
import com.sybase.collections.StringList;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.AbstractLogger;
import com.sybase.persistence.AttributeTest;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ChangeLog;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.LogRecord;
import com.sybase.persistence.Logger;
import com.sybase.persistence.LoginRequiredException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.QueryResultSet;
import com.sybase.persistence.SyncStatusListener;
import com.sybase.persistence.SynchronizationGroup;
import com.sybase.persistence.SynchronizationRequest;
import com.sybase.persistence.UpgradeUtil;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.reflection.IndexMetaData;
import com.sybase.sup.client.mbs.QueueConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runtime class associated with the Database interface. The design is that the generated Database class
 * forwards most of its methods to an instance of a class derived from this class. This class therefore
 * contains no generated code.
 */
public abstract class DatabaseDelegate extends ClassDelegate {
    
    /**
	 * Mapping between the entity name and its corresponding ClassDelegate.
	 */
    protected Map<String, ClassDelegate> delegateMap = new HashMap<String, ClassDelegate>();
    protected List<ClassDelegate> delegateList = new ArrayList<ClassDelegate>();
    /**
	 * Delegate ServerPersonalizationDelegate. 
	 */
    private ServerPersonalizationDelegate spDelegate;
    protected DatabaseMetaData metadata;
    private boolean initialized;
    protected boolean databaseCreated;
    protected String fullPackageName;
    protected String packagePrefix;
    protected String appName;
    /**
     * Data source info associated with the profile.
     */
    protected DataSourceInfo DSI;
    private ConnectionProfile profile;
    private CallbackHandler handler = new DefaultCallbackHandler();
    protected Object mSynchronizeLock = new Object();
    protected Object mDeleteDatabaseLock = new Object();
    /**
     * Determine whether the database service is started or has stopped.
     */
    protected boolean serviceStarted = false;
    
    protected volatile QueueConnection _queueConnection;

    private volatile boolean _isSchemaUpdateChecked;
    
	private LocalStorage localStorage;
	private LocalStorage.Variable deletedReplayRowCountVar;
	private LocalStorage.Variable nonOperationReplayTableCountVar;

    /**
     * The personalization parameters.
     */
    private AbstractPersonalizationParameters personalizationParameters;
    /**
     * The locking manager.
     */
    protected volatile ReadWriteLock lockManager;

    /**
     * Start method.
     * 
     * @param packageName - the fully-qualified package name
     * @param packagePrefix - the prefix for the tables
     * @param metadata - the meta data
     * @param profile - the connection profile
     * @param DSI - the data source info
     */
    public void init(String packageName, String packagePrefix, DatabaseMetaData metadata,
                     ConnectionProfile profile, DataSourceInfo DSI)
    {
        fullPackageName = packageName;
        this.packagePrefix = packagePrefix;
        this.metadata = metadata;
        this.profile = profile;
        this.DSI = DSI;

        // An appName in the profile takes precedence over the application name.
        appName = profile.getString("appName");
        if (appName == null) {
        	appName = Utils.getApplicationName();
        }
        
        profile.setProperty("packageName", packageName);
        
        this.localStorage = new LocalStorage(this);
        // initialized is set before startDatabaseService, so calls made from it pass
        // checkIfInitialized.
        this.initialized = true;
        startDatabaseService();
    }
    
    ServerPersonalizationDelegate getServerPersonalizationDelegate() {
    	return spDelegate;
    }
    
    void setServerPersonalizationDelegate(ServerPersonalizationDelegate delegate) {
    	spDelegate = delegate;
    }

    /**
     * Start the database service for the synchronizaion asynchronous operations. It is to be implemented by its subclass 
     * generated by the template.
     */
    protected abstract void startDatabaseService();

    /**
     * Return a list of background sync requests.
     * 
     * @return the list of background sync requests
     */
    public abstract GenericList<SynchronizationRequest> getBackgroundSyncRequests();

    /**
     * Create the database specified by the connection profile. The database is created if it
     * doesn't already exist.
     * 
     * @return true if a new db file is created; false otherwise
     * @throws PersistenceException if an error occurred while creating db file or execute create
     *             statement.
     */
    public boolean createDatabase() {
        checkIfInitialized();
        boolean isNewDB = false;
        synchronized (this) {
            // Checked under the instance lock, so concurrent callers create the file at most once.
            // Later calls return false without touching the file.
            if (databaseCreated) {
                return isNewDB;
            }

            
            // An existing file is never recreated. In that case the method only marks the database
            // as created and returns false.
            if (!DatabaseBase.databaseExists(this.DSI)) {
                ConnectionWrapper conn = null;
                try {
                    conn = ConnectionUtil.createDatabase(this.DSI);
                    // Statements run on the connection returned by createDatabase, which is closed
                    // in the finally block and not through the lock manager.
                    Connection uljConn = (Connection)conn.getConnection();

                    StringList createScript = constructCreateStatements();
                    for (String sql : createScript) {
                    	if (SqlTrace.getEnabled(profile)) {
                    		SqlTrace.log(profile, sql);
                    	}
                        PreparedStatement ps = null;
                        try {
                            ps = uljConn.prepareStatement(sql);
                            boolean success = ps.execute();
                	    	if (SqlTrace.getEnabled(profile)) {
                	    		SqlTrace.log(profile, "create: " + success);
                	    	}
                        } finally {
                            if (ps != null) {
                                ps.close();
                            }
                        }
                    }
                    // Set only after every create statement succeeds. A failing statement throws
                    // PersistenceException 21012 and leaves databaseCreated false.
                    isNewDB = true;
                } catch (ULjException e) {
                    throw new PersistenceException(21012, e);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
            databaseCreated = true;
            return isNewDB;
        }
    }

    /**
     * Builds the full schema in this order: entity tables with their indexes and original-state
     * tables (in delegateList order), publications, the schema_version table with version 1, and
     * the co_localstorage table.
     */
    protected StringList constructCreateStatements() {
        StringList statements = new StringList();
        for (ClassDelegate classDelegate : delegateList) {
            if (!(classDelegate instanceof LocalEntityDelegate))
                continue;
            LocalEntityDelegate entityDelegate = (LocalEntityDelegate) classDelegate;
            EntityMetaData emd = (EntityMetaData) entityDelegate.getClassMetaData();

            String tableName = emd.getTable();
            boolean enablePending = (emd.tryGetAttribute("pending") != null);

            // For the main table, the synchronizeDownload argument is whether the entity has a
            // pending attribute. The original-state table below uses false for system entities.
            createTable(statements, emd, tableName, enablePending);

            boolean synchronizeDownload = true;
            if (isSystemEntity(emd)) {
                synchronizeDownload = false;
            }
            if (enablePending) {
                createTable(statements, emd, getOriginalStateTableName(tableName), synchronizeDownload);
            }
        }
        
        StringList createPublications = getCreatePublicationStatement();
        if (createPublications != null && createPublications.size() > 0) {
        	statements.addAll(createPublications);
        }
        
        statements.add(CREATE_VERSION_TABLE);
        statements.add(getInsertSchemaVersionStatement(1));
        // Backs LocalStorage variables. Names are limited to 32 characters and values to 128, and
        // "synchronize off" keeps the table out of synchronization.
        statements.add("create table  \"co_localstorage\" ( \"var_value\" varchar(128) null , \"var_name\" varchar(32) null , primary key(\"var_name\"), synchronize off)");
        return statements;
    }

    public static final String CREATE_VERSION_TABLE = "create table \"schema_version\"(\"version\" integer, primary key(\"version\"))";

    private static final String INSERT_VERSION_TABLE = "insert into \"schema_version\" (\"version\") values ";
    
    /**
     * Gets the inset schema version statement.
     *
     * @param version the version
     * @return the inset schema version statement
     */
    public static String getInsertSchemaVersionStatement(int version) {
    	return INSERT_VERSION_TABLE + "(" + version + ")";
    }

    /**
     * Retrieve the create publication statement. The create publication statement will be used
     * when sharing the database.
     * 
     * @return the create publication statement
     */
    protected abstract StringList getCreatePublicationStatement();

    protected String getOriginalStateTableName(String tableName) {
        // Assumes the table name ends in a closing quote and inserts "_os" before it. For example,
        // "ab_order" in quotes becomes "ab_order_os" in quotes. A name without a trailing quote
        // would lose its last character instead.
        return tableName.substring(0, tableName.length() - 1) + "_os\"";
    }

    /**
     * Generate the SQL statement for creating the passed in entity's table.
     */
    protected void createTable(StringList statements, EntityMetaData emd, String tableName, boolean synchronizeDownload) {

        StringBuffer createTableSql = new StringBuffer(512);
        createTableSql.append("create table ");
        createTableSql.append(tableName);
        createTableSql.append("(");

        List<AttributeMetaData> attrList = emd.getAttributes();


        int columnCount = attrList.size();
        for (int colIdx = 0; colIdx < columnCount; colIdx++) {
            AttributeMetaData amd = attrList.get(colIdx);
            
            if (!amd.isPersistent()) {
                continue;
            }
            
            // TODO: Use constraints only if the column is mandatory
            createTableSql.append(amd.getColumn());
            createTableSql.append(" ");
            createTableSql.append(amd.getColumnType());
            // Every column is declared nullable. Key columns get their constraint only through the
            // primary key clause below.
            createTableSql.append(" null ");
            // Each column ends with a comma, which also separates the last column from the primary
            // key clause.
            createTableSql.append(",");
        }
        createTableSql.append(" primary key (");

        boolean first = true;
        List<AttributeMetaData> keyAttrList = emd.getKeyAttributes();

        for (AttributeMetaData key : keyAttrList) {
            if (first) {
                first = false;
            } else {
                createTableSql.append(",");
            }

            createTableSql.append(key.getColumn());
        }

        // the pending column is part of the primary key as well.
        AttributeMetaData pending = emd.tryGetAttribute("pending");
        if (pending != null) {
            createTableSql.append(",");
            createTableSql.append(pending.getColumn());
        }

        createTableSql.append(") ");

        // A quoted name starting with co_ marks a client-only table.
        createTableSynchronizedConstraint(createTableSql, synchronizeDownload, tableName.startsWith("\"co_"));

        // Closes the column list opened after the table name.
        createTableSql.append(")");

        statements.add(createTableSql.toString());
        createIndexStatement(statements, tableName, emd);
    }
    
    /**
     * Appends the synchronization clause for the table before the closing parenthesis. clientOnly
     * is true for tables whose quoted name starts with co_.
     */
    abstract void createTableSynchronizedConstraint(StringBuffer createTableSql, boolean synchronizeDownload, boolean clientOnly);

    /**
     * generate the SQL statement for creating the indexes.
     * 
     * @param statements
     * @param tableName
     * @param emd
     */
    private void createIndexStatement(StringList statements, String tableName, EntityMetaData emd) {
        List<IndexMetaData> indexList = emd.getIndice();

        for (IndexMetaData index : indexList) {
            boolean first = true;
            StringBuilder createIndex = new StringBuilder();
            createIndex.append("create index ");
            // The index name is the quoted table name with its closing quote removed, then "_" and
            // the index name, then the quote again. For example, table "t" (quoted) with index i1
            // gives: create index "t_i1" on "t" ( col1,col2 ).
            createIndex.append(tableName.substring(0, tableName.length() - 1));
            createIndex.append("_");
            createIndex.append(index.getName());
            createIndex.append("\" on ");
            createIndex.append(tableName);
            createIndex.append(" (");

            List<AttributeMetaData> attrList = index.getAttributes();
            for (AttributeMetaData amd : attrList) {
                if (first) {
                    first = false;
                } else {
                    createIndex.append(",");
                }
                createIndex.append(amd.getColumn());
            }
            createIndex.append(" )");

            statements.add(createIndex.toString());

        }
    }

    /**
     * Delete the database as specified by the connection profile. It is to be implemented by its
     * subclass generated by the template.
     */
    public abstract void deleteDatabase();

    /**
     * Verify whether there are rows waiting to be uploaded, not counting deleted replay rows
     * and non-operation replay tables.
     * 
     * @return true if there is nothing to upload; false otherwise
     */
    public boolean isReplayQueueEmpty() {
        checkIfInitialized();
        ConnectionWrapper conn = null;
        long totalUploadRowCount = 0;
        try {
            conn = acquireDBReadConnection();
            Connection ulConn = (Connection)conn.getConnection();
            DatabaseInfo info = ulConn.getDatabaseInfo();
            totalUploadRowCount = info.getNumberRowsToUpload();
        }catch (ULjException e) {
            throw new PersistenceException(21012, e.toString(),e);
        }finally {
            releaseDBConnection();
        }
        
        // Deleted replay rows and non-operation replay tables are counted by UltraLite as rows to
        // upload, so the stored counters are subtracted. For example, 10 rows to upload, 3 deleted
        // replay rows and 2 non-operation tables leave 5, so the queue is not empty. Only an exact
        // zero counts as empty; a negative difference returns false.
        long realUploadRowCount = totalUploadRowCount - getDeletedReplayRowCount() - getNonOperationReplayTableCount();
        return (realUploadRowCount == 0);
    }

    /**
     * Clean all the data from the database along with any personalization parameters.
     * 
     * @param keepClientOnly If false, the client only table data is deleted as well.
     */
    public void cleanAllData(boolean keepClientOnly) {
        checkIfInitialized();
        Iterator<ClassDelegate> delegateIter = delegateList.iterator();
        StringList sqls = new StringList();
        while (delegateIter.hasNext()) {
            ClassDelegate delegate = delegateIter.next();
            // Key generator tables are never cleared, so generated keys are not reused after a
            // clean.
            if (delegate.name.equals("LocalKeyGenerator") || delegate.name.equals("KeyGenerator")) {
                continue;
            }
            // Synchronization parameter delegates are reset only when client-only data is removed
            // as well.
            if (keepClientOnly == false) {
                if (delegate instanceof SyncParamEntityDelegate) {
                    SyncParamEntityDelegate entityDelegate = (SyncParamEntityDelegate) delegate;
                    entityDelegate.reset();
                }
            }
            if (delegate instanceof LocalEntityDelegate) {
                EntityMetaData emd = (EntityMetaData) delegate.getClassMetaData();
                boolean hasPending = (emd.tryGetAttribute("pending") != null);
                String tableName = emd.getTable();
                String pendingTableName = getOriginalStateTableName(tableName); 
                // Tables whose quoted name starts with co_ are client-only and are kept when
                // keepClientOnly is true.
                if (tableName.startsWith("\"co_")) {
                    // Current table is client have only
                    if (!keepClientOnly) {
                        sqls.add("DELETE FROM " + tableName);
                        if (hasPending) {
                            sqls.add("DELETE FROM " + pendingTableName);
                        }
                    }
                } else {
                    // Current table is shared with server
                	sqls.add("DELETE FROM " + tableName);
                    if (hasPending) {
                        sqls.add("DELETE FROM " + pendingTableName);
                    }
                }
            }
        }
        ConnectionWrapper conn = null;
        try {
            conn = acquireDBWriteConnection();
            // All deletes and the download time reset run on one write connection, before the lock
            // is released.
            DatabaseBase.executeBatchSQLs(conn, sqls);
            resetDownloadTime(conn);
        }
        finally {
            if (conn != null) {
            	releaseDBConnection();
            }
        }
        /*
         * Clean personalization parameter as well.
         */
        if (getPersonalizationParameters() != null) {
            getPersonalizationParameters().reset();
        }
    }
    
    protected abstract void resetDownloadTime(ConnectionWrapper conn);

    /**
     * Release the database connection by releasing the lock. This needs to be called after each
     * acquireDBReadConnection, acquireDBWriteConnection.
     */
    public void releaseDBConnection() {
        checkIfInitialized();
        // Every acquireDBReadConnection or acquireDBWriteConnection must be paired with exactly
        // one call here.
        getLockManager().releaseLock();
    }

    /**
     * Close the DB connection. It is to be implemented by its subclass generated by the template.
     */
    public abstract void closeDBConnection();

    /**
     * Close the connection. The actual operation is implemented by closeDBConnection() which is to
     * be implemented by a subclass.
     * 
     */
    public void closeConnection() {
        checkIfInitialized();
        this.closeDBConnection();
    }

    /**
     * Open a database connection. This also checks if the database exists and create otherwise.
     */
    public void openConnection() {
        checkIfInitialized();
        // The acquire and release pair runs the one-time schema upgrade check and creates the
        // database if needed, without keeping the lock.
        this.acquireDBReadConnection();
        releaseDBConnection();
    }

    /**
     * Acquire the database Connection with read access. If the database does not exist, it will
     * be created, and the schema is checked for upgrade on first use. When the connection is done,
     * it needs to be released by calling releaseDBConnection method.
     * 
     * @return ConnectionWrapper
     */
    public ConnectionWrapper acquireDBReadConnection() {
        checkIfInitialized();        
        // The flag is set before the upgrade runs, so any acquire made during the upgrade skips
        // this block. If upgradeSchema throws, it is not attempted again on this instance.
        if (!_isSchemaUpdateChecked) {
        	_isSchemaUpdateChecked = true;
        	UpgradeUtil.upgradeSchema(this);
        }
        
        // databaseCreated skips the file check once known. databaseExists() sets it when the file
        // is found.
        if (!databaseCreated && !databaseExists()) {
            createDatabase();
        }

        ConnectionWrapper cw = (ConnectionWrapper) getLockManager().acquireReadLock();
        return cw;
    }

    /**
     * Acquire the database Connection with write access. When the connection is done, it needs to
     * be released by calling releaseDBConnection method.
     * 
     * @return ConnectionWrapper
     */
    public ConnectionWrapper acquireDBWriteConnection() {
        checkIfInitialized();
        if (!_isSchemaUpdateChecked) {
        	_isSchemaUpdateChecked = true;
        	UpgradeUtil.upgradeSchema(this);
        }
        if (!databaseCreated && !databaseExists()) {
            createDatabase();
        }
        ConnectionWrapper cw = (ConnectionWrapper) getLockManager().acquireWriteLock();
        return cw;
    }

    /**
     * Execute a query.
     * 
     * @param query - Query
     * @return QueryResultSet
     */
    public QueryResultSet executeQuery(Query query) {
        String intervalName = null;
        if (PerformanceAgentServiceImpl.isEnabled) {
            intervalName = "DatabaseClass.executeQuery(" + query.toString() + ")";
            PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
                PerformanceAgentServiceImpl.PersistenceRead);
        }
        checkIfInitialized();
        ConnectionWrapper conn = null;
        try {
            conn = acquireDBReadConnection();
            // The query runs while the read lock is held. The finally block releases the lock only
            // if a connection was acquired.
            return (new DynamicQuery()).executeQueryEx(conn, getMetaData(), query);
        } catch (ULjException e) {
            throw new PersistenceException(21012, e.toString(),e);
        } finally {
        	if (conn != null) {
        		releaseDBConnection();
        	}
            if (PerformanceAgentServiceImpl.isEnabled) {
                PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
            }
        }

    }

    /**
     * Retrieve the locking manager instance. If it hasn't been initialized, initialize a new lock manager.
     * 
     * @return ReadWriteLock.
     */
    protected ReadWriteLock getLockManager() {
        // lockManager is volatile, which makes this double check under synchronized(this) valid.
        // Only one lock manager is ever built per instance.
        if (lockManager == null) {
            synchronized (this) {
                if (lockManager == null) {
                    ConnectionProvider connProvider = new ConnectionProvider(
                            this.DSI, profile.getMaxDbConnections());

                    boolean allowConcurrentWrite = false;
                    String strValue = getConnectionProfile().getProperty("allowConcurrentWrite");
                    // Only the value "true", in any letter case, enables concurrent writes. A
                    // missing, empty or other value selects the single-writer
                    // ReadWriteLockManager.
                    if (strValue != null && strValue.length() > 0 && strValue.toLowerCase().equals("true")) {
                        allowConcurrentWrite = true;
                    }

                    if (allowConcurrentWrite) {
                        lockManager = new MultipleReadWriteLock(connProvider);
                    } else {
                        lockManager = new ReadWriteLockManager(connProvider);
                    }
                    // The connection provider and the lock manager reference each other, so the
                    // provider is wired to the manager after the manager is built.
                    connProvider.setLockManager(lockManager);
                }
            }
        }

        return lockManager;
    }

    /**
     * Perform the online login process with the user and password. It is to be implemented by its
     * subclass generated by the template.
     * 
     * @param username - String
     * @param password - String
     * @return true if it is a success login to the online profile; false otherwise
     */
    public abstract boolean onlineLogin(String username, String password);

    /**
     * Perform the online login process with the user and password. It is to be implemented by its
     * subclass generated by the template.
     * 
     * @param username - String
     * @param password - String
     */
    public abstract void beginOnlineLogin(String username, String password);

    /**
     * Return the subscription status. It is to be implemented by its subclass generated by the
     * template.
     * 
     * @return SubscriptionStatus
     */
    public abstract int getSubscriptionStatus();

    /**
     * Perform the recover operation. It is to be implemented by its subclass generated by the
     * template.
     */
    public abstract void recover();

    /**
     * Subscribe the Synchronous synchronization partitions. It is to be implemented by its subclass
     * generated by the template.
     */
    public abstract void subscribe();

    /**
     * Unsubscribe the Synchronous synchronization partitions. It is to be implemented by its
     * subclass generated by the template.
     */
    public abstract void unsubscribe();

    /**
     * Perform the synchronization process for all groups. It is to be implemented by its subclass
     * generated by the template.
     */
    public abstract void synchronize();

    /**
     * Perform the synchronization process for a group. It is to be implemented by its subclass
     * generated by the template.
     * 
     * @param synchronizationGroup - restrict the synchronization only within this group
     */
    public abstract void synchronize(String synchronizationGroup);

    /**
     * Perform the synchronization process for a group with a user-provided context. It is to be implemented by its subclass
     * generated by the template.
     * 
     * @param synchronizationGroup - restrict the synchronization only within this group
     * 
     * @param connectionString - user-provided context
     * @param syncStatusListener user-provided sync status listener
     */
    public abstract void synchronize(String synchronizationGroup, Object connectionString, SyncStatusListener syncStatusListener);

    /**
     * Perform the asynchronous synchronization process for all groups.
     */
    public void beginSynchronize() {
        beginSynchronize(null, null);
    }

    /**
     * Perform the asynchronous synchronization process for a restricted group.
     * 
     * @param sgs - A List of SynchronizationGroup
     * @param connectionString - user-provided context
     */
	public void beginSynchronize(GenericList<SynchronizationGroup> sgs, Object connectionString) {
		beginSynchronize(sgs, connectionString, false);
	}

	/**
	 * The two-argument overload calls this with isBlocking false.
	 */
	public abstract void beginSynchronize(GenericList<SynchronizationGroup> sgs, Object connectionString, boolean isBlocking);

    /**
     * Return whether a synchronization group has been synchronized. It is to be implemented by
     * its subclass generated by the template.
     * 
     * @param synchronizationGroup - the synchronization group
     */
    public abstract boolean isSynchronized(String synchronizationGroup);

    /**
     * Return the last synchronization time for a restricted group. It is to be implemented by its
     * subclass generated by the template.
     * 
     * @param synchronizationGroup - the synchronization group
     * @return Date
     */
    public abstract Date getLastSynchronizationTime(String synchronizationGroup);

    /**
     * Suspend the synchronous subscription. It is to be implemented by its subclass generated by
     * the template.
     */
    public abstract void suspendSubscription();

    /**
     * Resume the synchronous subscription. It is to be implemented by its subclass generated by the
     * template.
     */
    public abstract void resumeSubscription();

    /**
     * Perform the pending operation.
     */
    public abstract void submitPendingOperations();

    /**
     * Perform the pending operation for a restricted group.
     * 
     * @param synchronizationGroup - String
     */
    public void submitPendingOperations(String synchronizationGroup) {
        checkIfInitialized();
        synchronized (this) {
        	List<AbstractEntity> _pendingObjects = new GenericList<AbstractEntity>();
        	List<AbstractEntity> _reverseObjects = new GenericList<AbstractEntity>();
            // Organize all pending Objects so as to maintain relationships
            for (EntityMetaData emd : DatabaseDelegateHelper.getEntitiesParentComesFirst(this)) {
                EntityMetaDataEx emdx = (EntityMetaDataEx) emd;   
                if ((emdx.tryGetAttribute("pending")) != null && !(emdx.getName().equals("KeyGenerator"))) {

                    // A null synchronizationGroup matches every entity with a pending attribute.
                    if (emdx.getSynchronizationGroup().equals(synchronizationGroup) || synchronizationGroup == null) {
                        fillAndCheckPendingObjects(_reverseObjects, emdx.getEntityDelegate().getPendingObjects());
                    }
                }
            }
            for(int i= _reverseObjects.size()-1; i>=0; i--) {
            	_pendingObjects.add(_reverseObjects.get(i));
            }
            DatabaseBase.submitPendingOperationsList(_pendingObjects);
        }
    }

    /**
     * Submits pending creates and updates right away; other pending changes are collected
     * into reverseObjects.
     * 
     * @param reverseObjects
     * @param _mboList
     */
    static void fillAndCheckPendingObjects(List<AbstractEntity> reverseObjects, List<AbstractEntity> _mboList) {
        ObjectList tmpPendingObjects = new ObjectList();
        for(AbstractEntity mbo : _mboList) {                    	
        	// Objects whose replayCounter equals replayPending are skipped entirely.
        	if (mbo.getReplayCounter() != mbo.getReplayPending()) {
        		
                switch (mbo.getPendingChange()) {
                case 'C':
                case 'U':
                    tmpPendingObjects.add(mbo);
                    break;
                default:
                    // Reversing the remaining operations
                    reverseObjects.add(mbo);
                    break;
                }                    
            }
        }
      
        // Submits this entity's creates and updates before the caller moves to the next entity,
        // which keeps the parent-first order.
        DatabaseBase.submitPendingOperationsList(tmpPendingObjects);
    }

    /**
     * Cancel all pending operations.
     */
    public void cancelPendingOperations() {
        checkIfInitialized();
        synchronized (this) {

            List<EntityMetaData> entityMDs = metadata.getEntityList();
            for (EntityMetaData emd : entityMDs) {
                EntityMetaDataEx emdx = (EntityMetaDataEx) emd;
                // LogRecordImpl is excluded, so pending log records stay for submitLogRecords.
                if ((emdx.tryGetAttribute("pending")) != null && !(emdx.getName().equals("KeyGenerator"))
                        && !(emdx.getName().equals("LogRecordImpl"))) {
                    emdx.getEntityDelegate().cancelPendingOperations();
                }
            }
        }
    }

    /**
     * Perform offline validation with user and password.
     * 
     * @param username - String
     * @param password - String
     * @return true if it is a success validation; false otherwise
     */
    public boolean offlineLogin(String username, String password) {
        checkIfInitialized();

        synchronized (this) {
            // Credentials are written to the sync profile and the personalization parameters
            // before the check, so they are set even when this returns false.
            setSynchronizationProfileAndPersonalizationParameter(username, password);

            EntityDelegate entityDelegate = this.getEntityDelegate("OfflineAuthentication");
            AbstractLocalEntity offlineAuthentication = entityDelegate.findEntityWithKey(username);

            EntityMetaData emd = (EntityMetaData) entityDelegate.getClassMetaData();
            AttributeMetaData passwordHash = emd.tryGetAttribute("passwordHash");
            if (offlineAuthentication == null) {
                return false;
            }
            // The stored value is the password's String.hashCode(), as written by
            // saveAuthentication.
            int hash = offlineAuthentication.getAttributeInt(passwordHash.getId());
            return (hash == password.hashCode());
        }
    }

    /**
     * Sets the credentials on the sync profile and the personalization parameters, then saves them
     * through saveUserNamePassword.
     */
    protected void setSynchronizationProfileAndPersonalizationParameter(String username, String password) {
        ConnectionProfile syncProfile = this.getSynchronizationProfile();
        syncProfile.setUserName(username);
        syncProfile.setPassword(password);

        AbstractPersonalizationParameters pp = this.getPersonalizationParameters();
        pp.setUsername(username);
        pp.setPassword(password);
        pp.saveUserNamePassword();
    }

    /**
     * Perform a login operation with the user and password. It is to be implemented by its
     * subclass generated by the template.
     * 
     * @param username the username
     * @param password the password
     */
    public abstract void loginToSync(String username, String password);

    /**
     * Creates or updates the OfflineAuthentication row for this username, storing the password's
     * String.hashCode() and saving it immediately.
     */
    protected void saveAuthentication(String username, String password) {
        EntityDelegate entityDelegate = this.getEntityDelegate("OfflineAuthentication");
        EntityMetaData emd = (EntityMetaData) entityDelegate.getClassMetaData();
        AttributeMetaData passwordHash = emd.tryGetAttribute("passwordHash");
        AttributeMetaData user = emd.tryGetAttribute("user");

        AbstractLocalEntity offlineAuthentication = entityDelegate.findEntityWithKey(username);

        if (offlineAuthentication == null) {
            offlineAuthentication = entityDelegate.newEntity();

        }
        offlineAuthentication.setAttributeString(user.getId(), username);
        offlineAuthentication.setAttributeInt(passwordHash.getId(), password.hashCode());
        offlineAuthentication.save();
    }

    /**
     * Register a CallbckHandler.
     * 
     * @param handler - CallbackHandler
     */
    public void registerCallbackHandler(CallbackHandler handler) {
        this.handler = handler;

    }

    /**
     * Return the CallbackHandler.
     * 
     * @return CallbackHandler.
     */
    public CallbackHandler getCallbackHandler() {
        return this.handler;
    }

    /**
     * Return the EntityDelegate for a restricted entity.
     * 
     * @param entityName - String
     * @return EntityDelegate
     */
    public EntityDelegate getEntityDelegate(String entityName) {
        checkIfInitialized();
        // Names are matched case-insensitively, because addDelegate stores lowercase keys.
        return (EntityDelegate) delegateMap.get(entityName.toLowerCase());
    }

    /**
     * Return the synchronization group with the given name.
     * 
     * @param name - name for the group
     * @return SynchronizationGroup
     */
    public SynchronizationGroup getSynchronizationGroup(String name) {
        return SynchronizationGroupImpl.getInstance(name, this);
    }

    private Logger _logger = new AbstractLogger() {
        public LogRecord newLogRecord(int level, String message) {
            LogRecord log = this.createRealLogRecord();

            log.setLevel(level);
            log.setMessage(message);
            // Each record gets a UTC timestamp and is saved as soon as it is created.
            log.setTimestamp(DateTimeUtil.currentUTCTime());
            log.save();

            return log;
        }

        protected LogRecord createRealLogRecord() {
            return (LogRecord) DatabaseDelegate.this.getEntityDelegate("LogRecordImpl").newEntity();

        }

    };

    /**
     * Return the logger.
     * 
     * @return Logger
     */
    public Logger getLogger() {
        return _logger;
    }

    /**
     * Generate a key. It is to be implemented by its subclass generated by the template.
     * 
     * @return long
     */
    public abstract long generateId();
    
    
    /**
     * Define the abstract method to get the schema version.
     * 
     * @return int
     */
    public abstract int getSchemaVersion();
    
    /**
     * Get the protocol version. 
     * @return the offline db's protocol version
     */
    public int getProtocolVersion() {
    	// Fixed at 3 for every instance of this class.
    	return 3;
    }

    /**
     * Throws a PersistenceException if init has not been called yet.
     */
    protected void checkIfInitialized() {
        if (!initialized) {
            throw new PersistenceException(21117, "Database Delegate instance not initialized.");
        }
    }

    /**
     * Begin a local transaction on a write connection.
     * 
     * @return LocalTransaction
     */
    public LocalTransaction beginTransaction() {
        checkIfInitialized();
        // The write lock taken here is not released by this method. The caller must call
        // releaseDBConnection once the transaction is finished.
        ConnectionWrapper conn = acquireDBWriteConnection();
        String intervalName = null;
        if (PerformanceAgentServiceImpl.isEnabled) {
            intervalName = "DatabaseClass.beginTransaction()";
            PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
                PerformanceAgentServiceImpl.Transaction);
        }
        try {
            return conn.beginTransaction();
        } finally {
            if (PerformanceAgentServiceImpl.isEnabled) {
                PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
            }
        }
    }

    /**
     * Return the synchronization profile.
     * 
     * @return ConnectionProfile
     */
    protected ConnectionProfile getSynchronizationProfile() {
        checkIfInitialized();
        return profile.getSyncProfile();
    }

    /**
     * Generate a local key.
     * 
     * @return long
     */
    public long generateLocalId() {
        checkIfInitialized();
        return LocalKeyGenerator.getInstance(fullPackageName).generateSurrogateKey();
    }

    /**
     * Return the meta data.
     * 
     * @return DatabaseMetaData
     */
    public DatabaseMetaData getMetaData() {
        return metadata;
    }

    /**
     * Return the personalization parameters, loading them on first use.
     * 
     * @return PersonalizationParameters
     */
    public AbstractPersonalizationParameters getPersonalizationParameters() {
        if (this.personalizationParameters == null) {
            // Looked up by its lowercase name, matching the keys written by addDelegate.
            ClassDelegate delegate = delegateMap.get("PersonalizationParameters"
                    .toLowerCase());
            ClassMetaData md = delegate.getClassMetaData();
            personalizationParameters = (AbstractPersonalizationParameters) md.createInstance(null);
            // Loaded once and cached until setPersonalizationParameters replaces it.
            personalizationParameters.load();
        }
        return personalizationParameters;
    }

    void setPersonalizationParameters(AbstractPersonalizationParameters param) {
        this.personalizationParameters = param;
    }

    /**
     * Add an entity's entity delegate to lookup table.
     */
    void addDelegate(String entityName, ClassDelegate delegate) {
        // delegateList keeps registration order without duplicates. Create statements and cleans
        // follow this order.
        if (!delegateList.contains(delegate)) {
            delegateList.add(delegate);
        }
        delegateMap.put(entityName.toLowerCase(), delegate);
        // Each delegate is also registered under the lowercase name followed by '*'.
        delegateMap.put(entityName.toLowerCase() + '*', delegate);
    }

    /**
     * Return the Remote ID. It is to be implemented by its subclass generated by the template.
     * 
     * @return String
     */
    protected abstract String getRemoteId();

    /**
     * Return the table prefix.
     * 
     * @return String
     */
    public String getPackagePrefix() {
        return packagePrefix;
    }

    /**
     * Return the full package name.
     * 
     * @return String
     */
    public String getFullPackageName() {
        return fullPackageName;
    }

    /**
     * Return the connection profile associated with this database delegate.
     * 
     * @return ConnectionProfile
     */
    @Override
    public ConnectionProfile getConnectionProfile() {
        return profile;
    }

    /**
     * Builds the script version from fullPackageName in the form package.version, with dots inside
     * each part turned into underscores.
     */
    String scriptVersion() {
        // fullPackageName must contain a ':'; otherwise substring(0, -1) throws
        // StringIndexOutOfBoundsException. For example, "com.x.app:1.0" gives "com_x_app.1_0".
        int colon = fullPackageName.indexOf(':');
        String pkg = fullPackageName.substring(0, colon);
        String ver = fullPackageName.substring(colon + 1, fullPackageName.length());
        String scriptVersion = pkg.replace('.', '_') + "." + ver.replace('.', '_');
        return scriptVersion;

    }

    /**
     * Retrieve the username.
     * 
     * @return String
     */
    String getSyncUsername() {
        String user = getSynchronizationProfile().getUserName();
        if (user == null) {
            throw new LoginRequiredException(22000);
        }
        return user;
    }

    private boolean tableExist(EntityMetaData entityMetaData, Connection connection) {       
        // Only prepares "select 1 from <table>" and never executes it. A missing table makes the
        // prepare fail.
        StringBuffer sql = new StringBuffer("select 1 from ");
        sql.append(entityMetaData.getTable());
        
        try {
            PreparedStatement ps = null;
            try {
                ps = connection.prepareStatement(sql.toString());
            	if (SqlTrace.getEnabled(profile)) {
            		SqlTrace.log(profile, "table exist: " + entityMetaData.getTable());
            	}
                connection.commit();
            }
            finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }catch(ULjException exception) {
            // -141: the table is not found
            if(exception.getErrorCode() == -141) {
                return false;
            }
            // Any error code other than -141 is treated as a real failure, not as an absent table.
            throw new PersistenceException(21012, exception);
        }
        return true;
    }
    
    /**
     * list all non-exist table from metadata, if true, create table for them.
     * @return non-exist table list, null means db not exist.
     */
    public List<EntityMetaData> createNonexistentTables() {
        checkIfInitialized();
        List<EntityMetaData> nonExistEntity = null;
        PreparedStatement ps = null;
        synchronized(this) {
            // Null means the database file does not exist. An empty list means every entity table
            // is already present.
            if (!DatabaseBase.databaseExists(this.DSI)) {
                return null;
            }
            try {
                ConnectionWrapper conn = acquireDBWriteConnection();
                Connection uljConn = (Connection)conn.getConnection();
                nonExistEntity = new ArrayList<EntityMetaData>();
                
                List<ClassDelegate> objList = delegateList;
                
                int sz = objList.size();
                for(int i=0; i<sz; i++) {
                	if (!(objList.get(i) instanceof LocalEntityDelegate)) {
                		continue;
                	}
                	
            		LocalEntityDelegate entityDelegate = (LocalEntityDelegate) objList.get(i);
                	EntityMetaData emd = (EntityMetaData) entityDelegate.getClassMetaData();

                	if (!tableExist(emd, uljConn)) {
                		nonExistEntity.add(emd);
                	}
                }

                // create table if not exist
                if (nonExistEntity.size() > 0) {
                    StringList statements = new StringList();
                    for (EntityMetaData emd : nonExistEntity){
                        String tableName = emd.getTable();
                        // Missing tables are created with synchronizeDownload false, and no
                        // original-state tables are created for them here.
                        createTable(statements, emd, tableName, false);
                    }
                    
                    for (String sql : statements) {
                    	if (SqlTrace.getEnabled(profile)) {
                    		SqlTrace.log(profile, sql);
                    	}
                    	ps = uljConn.prepareStatement(sql);
                        try {                            
                            boolean success = ps.execute();
                        	if (SqlTrace.getEnabled(profile)) {
                        		SqlTrace.log(profile, "create: " + success);
                        	}
                            // Each create statement is committed on its own, so a later failure
                            // leaves the earlier tables in place.
                            uljConn.commit();
                        } finally {
                            if (ps != null) {
                                ps.close();
                            }
                        }
                    }                
                }
            }catch (ULjException e) {
                throw new PersistenceException(21012, e);
            }finally {
                releaseDBConnection();
            }                        
        }
        
        return nonExistEntity;
        
    }
    

    /**
     * Determine whether the database exists.
     * 
     * @return true if the database exists; false otherwise
     */
    public boolean databaseExists() {
        checkIfInitialized();
        synchronized (this) {
            boolean exists =  DatabaseBase.databaseExists(this.DSI);
            if (exists) {
                // Once the file is seen, databaseCreated stays true in this class, and later
                // acquires skip the file check.
                databaseCreated = true;
            }
            return exists;
        }
    }

    /**
     * Determine whether this is a system entity.
     * 
     * @param emd - the entity meta data
     * @return true if this is a system entity; false otherwise
     */
    protected boolean isSystemEntity(EntityMetaData emd) {
        String entityName = emd.getName();
        // Some names must match exactly; others match anywhere in the entity name. For example,
        // any name containing KeyGenerator counts as a system entity.
        return (entityName.equals("PackageProperties") || entityName.equals("SISSubscription")
                || entityName.indexOf("KeyGenerator") != -1
                || entityName.indexOf("Personalization") != -1 || entityName.indexOf("SynchronizationParameters") != -1
                || entityName.equals("OfflineAuthentication") || entityName.indexOf("LogRecordImpl") != -1);
    }

    /**
     * Returns the queueConnection for the MBS connections
     *
     * @return the queue connection
     */
    public abstract QueueConnection getQueueConnection();
    
    /**
     * Submits all the pending log records in the LogRecordImpl table.
     */
    public void submitLogRecords() {
        Query query = new Query();
        // Only log records whose pending attribute equals "true" are submitted.
        query.setTestCriteria(AttributeTest.equal("pending", "true"));
        EntityDelegate logRecordDelegate = getEntityDelegate("LogRecordImpl");
        @SuppressWarnings("unchecked")
        List<AbstractEntity> records = logRecordDelegate.findWithQuery(query, logRecordDelegate.clazz);
        
        for(AbstractEntity record : records) {
            record.submitPending();
        }        
    }
    /**
     * Retrieves change logs from Change log table
     * 
     * @param query
     * @return a GenericList of ChangeLog
     */
    public GenericList<ChangeLog> getChangeLogs(Query query) {
        EntityDelegate changeLogDelegate = getEntityDelegate("ChangeLogImpl");
        @SuppressWarnings("unchecked")
        List<ChangeLog> _list = changeLogDelegate.findWithQuery(query, changeLogDelegate.clazz);
        
        GenericList<ChangeLog> _logs = new GenericList<ChangeLog>();
        // Copies the query result into a new GenericList.
        for (int i = 0; i < _list.size(); i++)
           _logs.addThis(_list.get(i));
        return _logs;
    }
    
    @Override
    public String toString() {
    	return this.fullPackageName;
    }
    
    public void generateEncryptionKey() {
        byte[] keyData = null;
        DataEncryptionException lastEx = null;
        // Tries 256-, 192- and 128-bit keys in that order and stops at the first success. If all
        // fail, lastEx holds the 128-bit failure.
        for (int keySize = 256; keySize >= 128; keySize -= 64) {
            try {
                keyData = DataEncryption.generateKey(keySize);
                break;
            } catch (DataEncryptionException ex) {
                // not a fatal error. let's try smaller key size
                Log.d(DatabaseDelegate.class.getName(), "generateEncryptionKey", ex);
                lastEx = ex;
                continue;
            }
        }
        
        if (keyData == null) {
            // fatal error. we can't continue
            throw new PersistenceException(21012, "generateEncryptionKey", lastEx);
        }
        
        // Hex text holds two characters per byte, so a 256-bit key becomes 64 characters.
        String keyText = BinaryUtil.toStringBase16(keyData);
        // set "encryptionKey" to null, in order to trigger the setEncryptionKey().
        profile.setProperty("encryptionKey", null);
        Log.d("DatabaseDelegate.generateEncryptionKey", "set Encryption key null");
        profile.setEncryptionKey(keyText);
        DSI.setConfiguration(null);
    }
    
    protected ConnectionProfile _initialSyncProfile  = null;
    
    public void setInitialSyncProfile(ConnectionProfile initialSyncProfile) {
    	_initialSyncProfile = initialSyncProfile;
    }
    
    /**
     * Returns the count of deleted replay rows that isReplayQueueEmpty subtracts from the upload
     * row count.
     */
    public long getDeletedReplayRowCount() {
    	String strValue = getDeletedReplayRowCountVar().getVarValue();
    	// The value is stored as decimal text, and parseLong throws NumberFormatException on
    	// anything else.
    	return Long.parseLong(strValue);
    }
    
    public void setDeletedReplayRowCount(long value) {
    	getDeletedReplayRowCountVar().setVarValue(Long.toString(value));
    }

    private LocalStorage.Variable getDeletedReplayRowCountVar() {
    	if (deletedReplayRowCountVar == null) {
    		deletedReplayRowCountVar = localStorage.find("DeletedReplayRowCount");
    		if (deletedReplayRowCountVar == null) {
    			// Created with "0" on first use, so a fresh database parses as zero.
    			deletedReplayRowCountVar = localStorage.createVariable("DeletedReplayRowCount", "0");
    		}
    	}
    	return deletedReplayRowCountVar;
    }
    
    public long getNonOperationReplayTableCount() {
    	String strValue = getNonOperationReplayTableCountVar().getVarValue();
    	return Long.parseLong(strValue);
    }
    
    public void addNonOperationReplayTableCount(long value) {
    	LocalStorage.Variable nortVar = getNonOperationReplayTableCountVar();
    	String strOldValue = nortVar.getVarValue();
    	long oldValue = Long.parseLong(strOldValue);
    	// Read-modify-write on the stored text. For example, a stored "4" plus 3 becomes "7". A
    	// negative value lowers the count.
    	nortVar.setVarValue(Long.toString(oldValue + value));
    }

    public void clearNonOperationReplayTableCount() {
    	getNonOperationReplayTableCountVar().setVarValue("0");
    }
    
    private LocalStorage.Variable getNonOperationReplayTableCountVar() {
    	if (nonOperationReplayTableCountVar == null) {
    		nonOperationReplayTableCountVar = localStorage.find("NonOperationReplayTableCount");
    		if (nonOperationReplayTableCountVar == null) {
    			nonOperationReplayTableCountVar = localStorage.createVariable("NonOperationReplayTableCount", "0");
    		}
    	}
    	return nonOperationReplayTableCountVar;
    }

}
