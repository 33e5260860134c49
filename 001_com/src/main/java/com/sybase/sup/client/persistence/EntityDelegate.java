/*
 * Reads, submits and finishes replay for the rows of one entity type in the local store, with
 * pull-subscription and JSON helpers. findEntities adds column equalities and a state filter to
 * the type's find-all query, or switches it to the "_os" original-state table. It binds the values
 * and hands the query to read_rs, which builds one entity per row. submitPending walks up to a
 * cascade parent when one exists, or else calls submitPendingImpl. finishRbsReplayInternal settles
 * the replay counters of a replayed change and deletes its record in one transaction. The callback
 * handler and message listener are each created on first use.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.json.JsonStreamParser;
import com.sybase.afx.ulj.SqlTrace;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.OperationReplay;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.reflection.AssociationMetaData;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.DataType;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.reflection.NoSuchAttributeException;
import com.sybase.sup.client.mbs.MBOMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Abstract: subclasses must supply streamImportHandler, while submitPendingImpl and
 * submitSyncParameter do nothing unless overridden.
 */
public abstract class EntityDelegate extends LocalEntityDelegate implements IMessageHandler {

    /**
     * Which state of the entity a finder reads.
     */
    public enum EntityState {

        /**
         * In findEntities, NORMAL keeps rows that are pending or have no "_os" row, ORIGINAL reads
         * the "_os" table and flags instances as original state, and DOWNLOAD keeps rows whose
         * pending column is 0.
         */
        NORMAL, ORIGINAL, DOWNLOAD
    }
    /**
     * Set only by the second constructor; with the first it stays null.
     */
    private String                             sourceName;
    /**
     * Null until registerCallbackHandler or the first getCallbackHandler call sets it.
     */
    protected CallbackHandler                  callbackHandler;
    /**
     * Created on the first getMessageListener call and then reused.
     */
    private MBOMessageListener  mMBOMessageListener;

    public EntityDelegate(String entityName, Class entityClass, EntityMetaDataEx metadata,
                          DatabaseDelegate dbDelegate) {
        super(entityName, entityClass, metadata, dbDelegate);
    }

    public EntityDelegate(String entityName, Class entityClass, String sourceName,
                          EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
        super(entityName, entityClass, metadata, dbDelegate);
        this.sourceName = sourceName;
    }

    protected String getSourceName() {
        return sourceName;
    }

    /**
     * Returns the callback handler used with this entity.
     * 
     * @return the callback handler
     */
    public CallbackHandler getCallbackHandler() {
        // With no handler registered, a DefaultCallbackHandler is installed, so callers always
        // receive a handler.
        if (callbackHandler == null) {
            registerCallbackHandler(new DefaultCallbackHandler());
        }
        return callbackHandler;
    }

    /**
     * Register a callback handler for this entity.
     * 
     * @param handler a CallbackHandler object to register for the callbacks of the current type of
     *        entity
     */
    public void registerCallbackHandler(CallbackHandler handler) {
        // Registering null makes the next getCallbackHandler call install a fresh default handler.
        this.callbackHandler = handler;
    }

    /**
     * Finds an object by its unique identifier (primary key).<br>
     * This method only works for entities with a single-attribute primary key.<br>
     * The returned object reflects the original state of the object from download.<br>
     * Updates made to the returned object do not change the values previously downloaded and are
     * therefore not submitted during next push.
     * 
     * @param key the identifier to the object
     * 
     * @return the entity object; <code>null</code> if the object is not found
     */
    public AbstractEntity findOs(Object key) {
        // Only sized to the key count here; the names are filled in after the single-key check.
        String[] keyAttributes = new String[((EntityMetaDataEx) this.getClassMetaData())
                .getKeyAttributes().size()];
        // Entities with zero or several key attributes are rejected with error 21109 before any
        // query runs.
        if (keyAttributes.length != 1) {
            Object[] args = new Object[1];
            args[0] = "EntityDelegate.findEntityOs(java.lang.Object)";
            throw new PersistenceException(21109,
                    "EntityDelegate.findEntityOs(java.lang.Object)"
                            + " only applicable for single-key Entity!", args);
        }
        for (int i = 0; i < keyAttributes.length; i++)
            keyAttributes[i] = ((EntityMetaDataEx) this.getClassMetaData())
                    .getKeyAttributes().get(i).getName();

        // The ORIGINAL state makes the query read the "_os" table, and read_rs flags the results
        // as original state.
        GenericList list = findEntities(keyAttributes, new Object[] { key }, EntityState.ORIGINAL);
        // there should be only one object in list
        if (list.size() == 1)
            return (AbstractEntity) list.item(0);
        else if (list.size() == 0)
            return null;
        else {
            // Two or more rows for one key are reported as error 21119, with the key as the
            // argument.
            Object[] args = new Object[1];
            args[0] = key;
            throw new PersistenceException(21119,
                    "Duplicate primary key in findOs: " + key, args);
        }
    }

    /**
     * Builds a filter that keeps rows which are pending or have no row in the original-state table.
     * 
     * @param alias the table alias used in the query
     * @return the filter, or an empty string if the entity has no pending attribute
     */
    private String getPendingFilter(String alias) {
        // Without a "pending" attribute the filter is empty, and findEntities then appends no
        // condition.
        AttributeMetaData pending = ((EntityMetaDataEx) this.getClassMetaData()).getAttributeEx("pending");
        if (pending == null) {
            return "";
        }

        // With alias x, pending column p and key columns k1, k2 on table "T", the result is (x.p =
        // 1 or not exists (select * from "T_os" x_os where x.k1 = x_os.k1 and x.k2 = x_os.k2)).
        StringBuffer filter = new StringBuffer();
        filter.append("(");
        filter.append(alias);
        filter.append(".");
        filter.append(pending.getColumn());
        filter.append(" = 1 or not exists (select * from ");
        String table = ((EntityMetaDataEx) this.getClassMetaData()).getTable();
        // "_os" is inserted before the last character of the table name, so "T" in quotes becomes
        // "T_os" in quotes.
        filter.append(table.substring(0, table.length() - 1) + "_os" + table.charAt(table.length() - 1));
        filter.append(" ");
        filter.append(alias);
        filter.append("_os");
        filter.append(" where ");
        // All attributes are scanned, and only key attributes add a condition.
        AttributeMetaDataList aml = this.getClassMetaData().getAttributes();
        // Adds one equality per key attribute, joined with "and", so the correlated subquery
        // matches on every key column.
        boolean firstKey = true;
        for (int i = 0; i < aml.size(); i++) {
            AttributeMetaData amd = aml.get(i);
            if (amd.getIsKey()) {
                if (!firstKey)
                    filter.append(" and ");
                firstKey = false;
                filter.append(alias);
                filter.append(".");
                filter.append(amd.getColumn());
                filter.append(" = ");
                filter.append(alias);
                filter.append("_os.");
                filter.append(amd.getColumn());
            }
        }

        // One parenthesis closes the subquery and the other closes the outer group opened at the
        // start.
        filter.append("))");

        return filter.toString();
    }

    /**
     * Replaces the entity table name in the sql with the name of its original-state (_os) table
     * when the original state is requested.
     * 
     * @param sql the query against the entity table
     * @param isOriginalState whether the original-state table should be used
     * @return the resulting sql
     */
    public String replaceOSIfNeeded(String sql, boolean isOriginalState) {
        if (isOriginalState) {
            String table = ((EntityMetaData) this.getClassMetaData()).getTable();
            // Drops the last character of the table name and appends _os plus a double quote, so
            // "Orders" in quotes becomes "Orders_os" in quotes.
            String osTable = table.substring(0, table.length() - 1) + "_os\"";
            // \Q and \E make the table name match literally in the regex, and every occurrence in
            // the sql is replaced.
            sql = sql.replaceAll(String.format("\\Q%s\\E", table), osTable);
        }
        return sql;
    }

    @Override
    public GenericList findEntities(String[] paramNames, Object[] values) {
        // Finders without a state read NORMAL rows: pending ones, or those with no original-state
        // row.
        return findEntities(paramNames, values, EntityState.NORMAL);
    }

    public GenericList findEntities(String[] paramNames, Object[] values, EntityState entityState) {
        int nParams = 0;
        AttributeMetaData paramAttrs[] = null;
        // A null paramNames adds no column conditions, and values is then not checked.
        if (paramNames != null) {
            nParams = paramNames.length;
            // A null values array or a count mismatch is rejected with error 21107 before any
            // connection is taken.
            if (values == null || nParams != values.length)
                throw new PersistenceException(21107, "missing values in finder method");
            if (nParams > 0) {
                paramAttrs = new AttributeMetaData[nParams];
                for (int i = 0; i < nParams; i++) {
                    AttributeMetaData amd = this.getClassMetaData().getAttribute(paramNames[i]);
                    // An unknown attribute name throws NoSuchAttributeException before a
                    // connection is acquired.
                    if (amd == null)
                        throw new NoSuchAttributeException(32000);
                    paramAttrs[i] = amd;
                }
            }
        }
        ConnectionWrapper conn = null;
        try {
            // The read connection is released in the finally block only if it was acquired.
            conn = dbDelegate.acquireDBReadConnection();
            java.util.List<AttributeMetaData> attrList = this.getFindAllAttrList();
            String additionalFilter = "";
            if (entityState == EntityState.NORMAL) {
                additionalFilter = this.getPendingFilter("x");
            }
            else if (entityState == EntityState.DOWNLOAD) {
                AttributeMetaData pending = ((EntityMetaDataEx) this.getClassMetaData()).getAttributeEx("pending");
                if (pending != null) {
                    // The DOWNLOAD filter has the form (x.<pending column> = 0); without a pending
                    // attribute no filter is added.
                    additionalFilter = String.format("(x.%s = 0)", pending.getColumn());
                }
            }
            String findAll = this.getFindAllQuery();
            // Only ORIGINAL rewrites the table to its "_os" form; the other states query the
            // entity table itself.
            findAll = replaceOSIfNeeded(findAll, EntityState.ORIGINAL == entityState);
            // add WHERE clause to findAllQuery
            String query = null;
            // For parameters a, b on columns ca, cb with state filter F, the query becomes findAll
            // + " where (x.ca=? and x.cb=?) and F".
            if (nParams > 0) {
                StringBuffer sb = new StringBuffer(findAll);
                sb.append(" where (x.");
                for (int i = 0; i < nParams; i++) {
                    if (i != 0)
                        sb.append(" and x.");
                    sb.append(paramAttrs[i].getColumn() + "=?");
                }
                sb.append(")");
                if (additionalFilter.length() > 0) {
                    sb.append(" and ");
                    sb.append(additionalFilter);
                }
                query = sb.toString();
            }
            else {
                // Without parameters, the state filter alone becomes the WHERE clause, or the
                // find-all query is used unchanged.
                query = findAll;
                if (additionalFilter.length() > 0) {
                    query += " where " + additionalFilter;
                }
            }

            if (SqlTrace.getEnabled(getConnectionProfile())) {
                SqlTrace.log(getConnectionProfile(), "findEntities: " + query);

            }

            ManagedQuery mq = ManagedQuery.prepare(conn, query);
            
            // set the parameters, if there are any
            if (nParams > 0) {
                StatementWrapper ps = mq.getStatement();
                for (int i = 0; i < nParams; i++) {
                    AttributeMetaData amd = paramAttrs[i];
                    // Placeholder indexes start at 1, so value i binds to placeholder i + 1 in the
                    // order the conditions were appended.
                    bindParameterInStmtWrapper(ps, i + 1, amd.getDataType(), values[i]);
                }
            }
            // read_rs closes the query, and the finally block below then releases the connection.
            return read_rs(mq, attrList, entityState);
        }
        finally {
            if (conn != null)
                dbDelegate.releaseDBConnection();
        }
    }

    /**
     * Executes the prepared query and returns one entity per row, each from newEntity and bound to
     * attrList. An empty result gives an empty list, and the query is closed even when execution
     * or binding throws.
     */
    protected GenericList read_rs(ManagedQuery mq, java.util.List<AttributeMetaData> attrList, EntityState entityState) {
        // create an empty result list
        GenericList result = new GenericList();
        try {
            ResultSetWrapper rs = mq.execute();
            // go through all fields of all rows of the result-set
            while (rs.next()) {
                AbstractLocalEntity instance = this.newEntity();
                // The original-state flag is set before bind and only on AbstractEntity instances.
                if( entityState == EntityState.ORIGINAL && instance instanceof AbstractEntity ) {
                    ((AbstractEntity)instance).setOriginalState(true);
                }
                instance.bind(attrList, rs, true);
                result.add(instance);
            }
            return result;
        }
        finally {
            if (mq != null)
                mq.close();
        }
    }

    /**
     * Allowed only for types whose metadata name ends in "_pq", otherwise error 21999. Each row
     * found by the NORMAL finder is deleted. Under MBS sync each one is also submitted, which
     * requires it to be an MbsAbstractPersistentQuery.
     */
    public void unsubscribe_all_pull() {
        if (!this.getClassMetaData().getName().endsWith("_pq"))
            throw new PersistenceException(21999);
        // Null names and values mean no column conditions, so only the NORMAL pending filter
        // applies.
        GenericList entities = findEntities((String[]) null, (Object[]) null);
        for (int i = 0; i < entities.size(); i++) {
            ((AbstractLocalEntity) entities.get(i)).delete();
            
            if (ContextRepository.getInstance().getSyncType() == ContextRepository.SyncType.MBS) {
                ((MbsAbstractPersistentQuery) entities.get(i)).submitPending();
            }
        }
    }

    /**
     * Saves only when the found or created instance is new or dirty.
     */
    public void subscribe_pull(String syncUser, List parametersVector) {
            AbstractLocalEntity pqInstance = this.findPersistentQueryToSubscribe(syncUser, parametersVector);
            if (pqInstance.isDirty() || pqInstance.isNew() )
                pqInstance.save();
    }

    /**
     * Finds the persistent-query row that matches the user and the sync parameters, or makes a new
     * one, then copies the parameter values into it. Parameter names are collected in metadata
     * order, and the caller's values must follow that same order.
     */
    protected AbstractLocalEntity findPersistentQueryToSubscribe(String syncUser, List parametersVector) {
        if (!this.getClassMetaData().getName().endsWith("_pq"))
            throw new PersistenceException(21120, "this method can only be called for pull_pq");
        // find all sync parameter attributes from meta data
        Vector paramNamesVector = new Vector();
        AttributeMetaDataList attrList = this.getClassMetaData().getAttributes();
        int sz = attrList.size();
        for (int i = 0; i < sz; i++) {
            AttributeMetaData amd = attrList.get(i);
            if (amd.isSynchronizationParameters()) {
                paramNamesVector.addElement(amd.getName());
            }
        }
        AbstractLocalEntity pqInstance = null;
        // parameters are offset by one index because the first element is the username
        parametersVector.add(0, syncUser);
        paramNamesVector.add(0, "username");
        GenericList entities = findEntities(paramNamesVector, parametersVector);
        // When several rows match, the first one returned is reused.
        if (entities.size() > 0) {
            pqInstance = (AbstractLocalEntity) entities.get(0);
        }
        // A deleted match is replaced by a new entity rather than revived.
        if( pqInstance == null || pqInstance.isDeleted()) {
            pqInstance = this.newEntity();
        }
        // Starts at 1 to skip the username. With values [user, v1, v2], the first sync-parameter
        // attribute gets v1 and the second gets v2.
        int paramsIndex = 1;
        for (int i = 0; i < sz; i++) {
            AttributeMetaData amd = attrList.get(i);
            if (amd.isSynchronizationParameters()) {
                pqInstance.setAttributeValue(amd, parametersVector.get(paramsIndex++));
            }
        }
        return pqInstance;
    }
    
    /**
     * Finishes a replayed operation: on success resets or erases the pending state, on failure
     * records the failure and re-pends the entity.
     */
    public void finishRbsReplayInternal(OperationReplay call) {
        DatabaseDelegate db = this.getDatabaseDelegate();

        // The replay parameters must hold the replayed entity under "entity"; a non-null exception
        // string selects the failure path.
        JsonObject parameters = (JsonObject) JsonReader.parse(call.getParameters());
        String exception = call.getException();
        JsonObject failureJsonObject = null;
        if (exception != null) {
            failureJsonObject = (JsonObject) JsonReader.parse(exception);
        }
        // The rebuilt entity supplies the key and replay counter, and it is passed to the
        // callbacks when no local row exists.
        AbstractEntity entity = (AbstractEntity) this.fromJsonObject((JsonObject) parameters.get("entity"));
        ConnectionWrapper conn = null;
        LocalTransaction tran = null;
        try {
            // The counter updates and the deletion of the replay record happen in one transaction;
            // any exception rolls it back and is rethrown as error 21012.
            conn = db.acquireDBWriteConnection();
            tran = conn.beginTransaction();

            AbstractEntity client = (AbstractEntity) this.findEntityWithKey(entity.i_pk());
            AbstractEntity downloadState = null;
            if (client != null) {
                // The download state is captured before any change so the failure path can rewrite
                // its "_os" row.
                downloadState = client.i_getDownloadState();
            }
            if (exception == null) {
                // On success the database-level handler is called before this entity type's
                // handler.
                db.getCallbackHandler().onReplaySuccess((client == null) ? entity : client);
                this.getCallbackHandler().onReplaySuccess((client == null) ? entity : client);
                // client could be null
                if (client != null && client.isPending()) {
                    // reset replay, or erase pending change
                    if (client.getReplayPending() == entity.getReplayCounter()) {
                        // If the replayed change is also the latest one, nothing newer is waiting
                        // and the pending change is cancelled. Otherwise only the replay markers
                        // are cleared and the entity stays pending. Example: replayPending 5,
                        // replayCounter 7 and replayed counter 5 clear the markers and keep
                        // counter 7 pending.
                        if (client.getReplayPending() == client.getReplayCounter()) {
                            client.cancelPending(false);
                        }
                        else {
                            client.setReplayPending(0L);
                            client.setReplayFailure(0L);
                            client.update(true);
                        }
                    }
                }
                else {
                    // Runs when no local row exists or the local row is not pending.
                    if (entity.getPendingChange() == 'P') {
                        entity._cascade(7, false);
                    }
                }
            }
            else {
                if (client != null) {
                    // The failure is recorded as the replay number that was sent, before deciding
                    // whether to re-pend.
                    client.setReplayFailure(client.getReplayPending());
                    client._cascade(8, null);

                    // reset replay to 0, or re-pend
                    if (client.getReplayPending() == client.getReplayCounter()) {
                        client.setReplayPending(0L);
                        client.setReplayCounter(db.generateLocalId());
                        client.setReplayFailure(client.getReplayCounter());
                        client.update(true);
                        // also reset download state
                        if (downloadState != null) {
                            downloadState._update_os();
                        }
                    }
                }
                // Failure callbacks fire whether or not a local row exists.
                db.getCallbackHandler().onReplayFailure((client == null) ? entity : client);
                this.getCallbackHandler().onReplayFailure((client == null) ? entity : client);
            }
            // The replay record is deleted inside the transaction, so it is removed only if the
            // commit succeeds.
            call.delete();
            tran.commit();
        }
        catch (Exception e) {
            tran.rollback();
            throw new PersistenceException(21012, e);
        }
    }

    /**
     * Returns all of the entities which have pending changes (changes which have not been
     * submitted).
     * 
     * @return a list of all pending entity objects.
     */
    public GenericList<AbstractEntity> getPendingObjects() {
        String findAllQuery = getPendingObjectsSQL();

        // Skip 0 and take Integer.MAX_VALUE return every match without paging.
        return (GenericList<AbstractEntity>) findWithSQL(0, Integer.MAX_VALUE, findAllQuery, this.clazz);
    }

    /**
     * Returns a page of the entities which have pending changes (changes which have not been
     * submitted).
     * 
     * @param skip number of entities to skip
     * @param take maximum number of entities to return
     * 
     * @return a list of pending entity objects.
     */
    public GenericList<AbstractEntity> getPendingObjects(int skip, int take) {
        String findAllQuery = getPendingObjectsSQL();

        return (GenericList<AbstractEntity>) findWithSQL(skip, take, findAllQuery, this.clazz);
    }

    private String getPendingObjectsSQL() {
        // add WHERE clause to findAllQuery
        String findAllQuery = null;
        findAllQuery = getFindAllQuery();
        // Rows whose "_pc" column holds anything other than 'N' count as pending.
        findAllQuery += " WHERE x.\"_pc\" <> 'N'";
        return findAllQuery;
    }

    /**
     * Returns all of the entities which have replay pending changes (local changes which have not
     * been replayed).
     * 
     * @return a list of all pending entity objects.
     */
    protected GenericList<AbstractEntity> getReplayPendingObjects() {
        // add WHERE clause to findAllQuery
        String findAllQuery = null;
        findAllQuery = getFindAllQuery();
        // Rows with a nonzero "_rp" value count as replay pending.
        findAllQuery += " WHERE x.\"_rp\" != 0 ";

        return (GenericList<AbstractEntity>) findWithSQL(0, Integer.MAX_VALUE, findAllQuery, this.clazz);
    }

    /**
     * Submits all the pending operations of this entity type and of the entity types of its
     * cascade associations, in reverse order of collection.
     */
    public void submitPendingOperations() {
        EntityMetaData emd = (EntityMetaData) this.getClassMetaData();
        java.util.List<AssociationMetaData> attrList = emd.getAssociations();
        int sz = attrList.size();
        java.util.List<AbstractEntity> reverseObjects = new ArrayList<AbstractEntity>();
        // This type's pending objects are collected first, then those of each cascade child type
        // in association order.
        DatabaseDelegate.fillAndCheckPendingObjects(reverseObjects, this.getPendingObjects());
        for (int i = 0; i < sz; i++) {
        	AssociationMetaData association = attrList.get(i);
            if (association.getIsCascade()) {
                String childEntity = association.getInverseEntity();
                // The child delegate is looked up by the association's inverse entity name.
                EntityDelegate childDelegate = this.getDatabaseDelegate().getEntityDelegate(
                        childEntity);
                DatabaseDelegate.fillAndCheckPendingObjects(reverseObjects, childDelegate.getPendingObjects());
            }
        }
        // After reversing, objects of the last cascade child type are submitted first and this
        // type's own objects last.
        Collections.reverse(reverseObjects);
        for (AbstractEntity entity : reverseObjects) {
            entity.submitPending();
        }
    }

    /**
     * Cancels the pending operations of all pending entities of this type.
     */
    public void cancelPendingOperations() {
        // Each pending entity is cancelled through its own cancelPending call.
        for (AbstractEntity entity : this.getPendingObjects())
            entity.cancelPending();
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    @Override
    public void replayAccepted(JsonObject _header, JsonObject _content) {
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    @Override
    public void replayRejected(JsonObject _header, JsonObject _content) {
    }
    
    public MBOMessageListener  getMessageListener() {
        // One listener per delegate, bound to this delegate and its database delegate.
        if(mMBOMessageListener == null ) {
            mMBOMessageListener = new MBOMessageListener(this.getDatabaseDelegate(), this);
        }
        return mMBOMessageListener;
    }
    
    /**
     * Does nothing in this class; subclasses may override it.
     */
    @Override
    public void importHandler(JsonArray log_arr) {
    }

    /**
     * Retrieve the key from a content
     * 
     * @param content the message received
     * @return an Object containing the key; <code>null</code> unless the entity has a single key
     */
    protected Object retrieveKeyFromContent( JsonObject content ) {
        // Stays null for composite or keyless entities, since only a single key attribute is read.
        Object id = null;
        List<AttributeMetaData> keyAttributes = ((EntityMetaDataEx) this.getClassMetaData()).getKeyAttributes();
        if (keyAttributes.size() == 1) {
            AttributeMetaData amd = keyAttributes.get(0);
            String keyName = amd.getShortName();
            // fall back to "id" when the key is not present under its short name
            if (content.get(keyName) != null) {
                id = getValueFromJson(content, amd.getDataType(), amd.getShortName(), amd.isNullable());
            }
            else {
                id = getValueFromJson(content, amd.getDataType(), "id", amd.isNullable());
            }
        }
        return id;
    }
    /**
     * Handling the message received to make the persistent update
     * 
     * @param parser the json parser
     */
    @Override
    public abstract void streamImportHandler(JsonStreamParser parser);
    
	/**
	 * Submits one entity's pending change, directly or by re-pending its cascade parent. A bound
	 * cascade child on which a non-default operation was called may only be submitted with
	 * immediate set, otherwise error 21121. The write connection is held until the finally block
	 * releases it.
	 */
	public void submitPending(AbstractEntity entity, boolean immediate) {
		DatabaseDelegate db = this.getDatabaseDelegate();
		EntityMetaDataEx emd = (EntityMetaDataEx) this.getClassMetaData();
        boolean hasNonDefaultCUDOperationsCalled = false;
		// The non-default-operation check runs only for bound entities that have a cascade parent.
		if (emd.getCascadeParent() != null && emd.isBoundEntity()) {
			hasNonDefaultCUDOperationsCalled = hasNonDefaultCUDOperationsCalled(entity);
			if (!immediate && hasNonDefaultCUDOperationsCalled) {
				Object[] args = new Object[2];
				args[0] = emd.getName();
				args[1] = entity.i_pk().toString();
				throw new PersistenceException(21121,
						String.format("The %s [%s] can not submitPending as composite operation from its parent entity, because non-default operation has been invoked on it.", 
								emd.getName(),entity.i_pk().toString()), args);
			}
		}
		ConnectionWrapper conn = null;
		try {
			conn = db.acquireDBWriteConnection();
			// Submission is disabled: returns before any refresh, and the finally block still
			// releases the connection.
			if (entity.getDisableSubmit())
				return;
			boolean ok = false;
			try {
				// With immediate set, the entity is reloaded first.
				if (immediate)
					entity.refresh();
				// Cascade processing and the replay counter update are skipped for bound entities
				// on which non-default operations were called.
				if (!emd.isBoundEntity() || !hasNonDefaultCUDOperationsCalled) {
					if (entity._cascade(4, null))
						entity.refresh();
					if (entity._cascadeUpdateReplayCounter())
						entity.refresh();
				}
			} catch (ObjectNotFoundException ex) {
				// An entity that is no longer found but is marked deleted has nothing to submit.
				if (entity._isDeleted)
					return;
				throw ex;
			}
			
			// only entities with changes that have not been replayed yet are submitted
			if (entity.isPending()&&(entity.getReplayCounter() != entity.getReplayPending())) {
				// A child is submitted through its parent, so the parent is marked pending instead
				// of the child being sent.
				if (emd.getCascadeParent() != null && (!emd.isBoundEntity() || !hasNonDefaultCUDOperationsCalled)) {
					// we can't process this entity: need to process the parent
					AbstractEntity parent = (AbstractEntity) entity.getAttributeObject(emd.getCascadeParent().getId());
					// A missing cascade parent object is error 21077.
					if (parent == null) {
						Object[] args = new Object[1];
						args[0] = entity.getEntityDelegate().name;
						throw new PersistenceException(21077,
								entity.getEntityDelegate().name + " object has no cascade parent.",
								args);
					}
					// A parent that is not pending is marked 'P' with a fresh counter and created.
					// A parent whose change was already sent (replayPending equals replayCounter)
					// is re-pended and updated. A parent with an unsent change is left as it is.
					if (!parent.isPending()) {
						parent.setPendingChange('P');
						parent.setReplayCounter(db.generateLocalId());
						parent.create(true);
						// With immediate, the parent's own delegate submits it at once, which may
						// recurse further up the cascade chain.
						if (immediate)
							((EntityDelegate) parent.getEntityDelegate()).submitPending(parent, immediate);
					} else if (parent.getReplayPending() == parent.getReplayCounter()) {
						parent.setPendingChange('P');
						parent.setReplayCounter(db.generateLocalId());
						parent.update(true);
						if (immediate)
							((EntityDelegate) parent.getEntityDelegate()).submitPending(parent, immediate);
					}
				} else {
					// Entities without a cascade parent, or bound ones with non-default
					// operations, go to submitPendingImpl, which does nothing in this class.
					this.submitPendingImpl(entity);
				}
			}
		} finally {
			if (conn != null) {
				db.releaseDBConnection();
			}
		}
	}
	
	protected boolean hasNonDefaultCUDOperationsCalled(AbstractEntity entity) {
		EntityMetaDataEx emd = (EntityMetaDataEx) this.getClassMetaData();
        for (AttributeMetaData amd : emd.getNonDefaultOperationCalledFlags()) {
            // Each flag value is cast to Boolean and unboxed, so a null flag value throws
            // NullPointerException.
            Boolean calledValue = (Boolean) entity.getAttributeValue(amd);
            // The first flag set to true returns true; no flags, or all false, return false.
            if (calledValue) {
                return true;
            }
        }
        return false;
	}
	
    protected void submitPendingImpl(AbstractEntity entity) {
        // no-op by default
	}
    
    /**
     * Reads one attribute from the JSON object by its short name, choosing the reader from the
     * data type code. The nullable variant is used when nullable is set. Any code outside 1 to 17
     * throws error 21013.
     */
    protected static Object getValueFromJson(JsonObject obj, DataType datatype, String attributeShortName,
            boolean nullable) {
        Object ret = null;

        switch (datatype.getCode()) {
        // Codes 1 and 17 return the raw JSON value without conversion.
        case 1:
        case 17:
            ret = obj.get(attributeShortName);
            break;
        case 2:
            if (nullable) {
                ret = obj.getNullableBoolean(attributeShortName);
            }
            else {
                ret = obj.getBoolean(attributeShortName);
            }
            break;
        case 3:
            // Code 3 reads through getNullableString whatever the nullable flag is.
            if (nullable) {
                ret = obj.getNullableString(attributeShortName);
            }
            else {
                ret = obj.getNullableString(attributeShortName);
            }
            break;
        case 4:
            if (nullable) {
                ret = obj.getNullableBinary(attributeShortName);
            }
            else {
                ret = obj.getBinary(attributeShortName);
            }
            break;
        case 5:
            if (nullable) {
                ret = obj.getNullableChar(attributeShortName);
            }
            else {
                ret = obj.getChar(attributeShortName);
            }
            break;
        case 6:
            if (nullable) {
                ret = obj.getNullableByte(attributeShortName);
            }
            else {
                ret = obj.getByte(attributeShortName);
            }
            break;
        case 7:
            if (nullable) {
                ret = obj.getNullableShort(attributeShortName);
            }
            else {
                ret = obj.getShort(attributeShortName);
            }
            break;
        case 8:
            if (nullable) {
                ret = obj.getNullableInt(attributeShortName);
            }
            else {
                ret = obj.getInt(attributeShortName);
            }
            break;
        case 9:
            if (nullable) {
                ret = obj.getNullableLong(attributeShortName);
            }
            else {
                ret = obj.getLong(attributeShortName);
            }
            break;
        case 10:
            if (nullable) {
                ret = obj.getNullableInteger(attributeShortName);
            }
            else {
                ret = obj.getInteger(attributeShortName);
            }
            break;
        case 11:
            if (nullable) {
                ret = obj.getNullableDecimal(attributeShortName);
            }
            else {
                ret = obj.getDecimal(attributeShortName);
            }
            break;
        case 12:
            if (nullable) {
                ret = obj.getNullableFloat(attributeShortName);
            }
            else {
                ret = obj.getFloat(attributeShortName);
            }
            break;
        case 13:
            if (nullable) {
                ret = obj.getNullableDouble(attributeShortName);
            }
            else {
                ret = obj.getDouble(attributeShortName);
            }
            break;
        case 14:
            if (nullable) {
                ret = obj.getNullableDate(attributeShortName);
            }
            else {
                ret = obj.getDate(attributeShortName);
            }
            break;
        case 15:
            if (nullable) {
                ret = obj.getNullableTime(attributeShortName);
            }
            else {
                ret = obj.getTime(attributeShortName);
            }
            break;
        case 16:
            if (nullable) {
                ret = obj.getNullableDateTime(attributeShortName);
            }
            else {
                ret = obj.getDateTime(attributeShortName);
            }
            break;
        default:
            throw new PersistenceException(21013,
                    "Unsupported type to read JSON.");
        }

        return ret;
    }

	protected void submitSyncParameter(AbstractSynchronizationParameters syncParameter) {
		// no-op by default
	}

    public GenericList<AbstractLocalEntity> searchResults(Object search) {
        // Always throws here; only subclasses that override it can return results.
        throw new UnsupportedOperationException("This operation is only support doe backend search.");
    }

    @Override
    public void searchAccepted(JsonObject header, JsonObject content) {
            // Always throws in this class.
            throw new UnsupportedOperationException("This operation is only support MBS model.");
    }
    
    @Override
    public void searchRejected(JsonObject header, JsonObject content) {
        // Always throws in this class.
        throw new UnsupportedOperationException("This operation is only support MBS model.");
    }
}
