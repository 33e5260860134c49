package com.sybase.sup.client.persistence;

import android.util.Log;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonReader;
import com.sybase.afx.json.JsonStreamParser;
import com.sybase.afx.json.JsonWriter;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.DateTimeUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.persistence.AbstractStructure;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.internal.BigBinaryImpl;
import com.sybase.persistence.internal.BigStringImpl;
import com.sybase.reflection.AssociationMetaData;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.EntityMetaDataEx;

import java.util.List;

public class MbsEntityDelegate extends EntityDelegate
{
	/*
	 * Buffer size used when streaming big data (BLOB/CLOB) values.
	 */
	private static final int BUFFER_SIZE_FOR_BIG_DATA = 3 * 1024;

	public MbsEntityDelegate(String entityName, Class<?> entityClass, EntityMetaDataEx metadata, DatabaseDelegate dbDelegate)
	{
		super(entityName, entityClass, metadata, dbDelegate);
	}

	/**
	 * Internal method, it retrieves the persistent entity or MBS, for the
	 * corresponding JSON object, and then it applies the action (Create,
	 * Update, Delete or Merge) to the retrieved entity.
	 * 
	 * @param jsonArray JSON objects to be used in the import action
	 */
	@Override
	public void importHandler(JsonArray jsonArray)
	{
		CallbackHandler cbh = getDatabaseDelegate().getCallbackHandler();
		for (Object item : jsonArray)
		{
			try
			{
				JsonObject jsonObject = (JsonObject) item;
				AbstractStructure struct_server = this.fromJsonObject(jsonObject);
				// The local copy is taken before the pending fields are reset, so callbacks
				// receive the values as they arrived from the server while the server struct is
				// stored with a pending change of 'N'.
				AbstractStructure struct_local = getClassMetaData().createInstance(null);
				struct_local.copyAll(struct_server);
				if (struct_server instanceof AbstractEntity)
				{
					AbstractEntity entity_server = (AbstractEntity) struct_server;
					// The dirty flag is saved and restored because setPendingChange and
					// setReplayPending may mark the entity dirty, and importData reads isDirty to
					// choose between create and update.
					boolean isDirty = entity_server._isDirty;
					entity_server.setPendingChange('N');
					entity_server.setReplayPending(0);
					entity_server._isDirty = isDirty;
				}

				cbh.beforeImport(struct_server);
				this.getCallbackHandler().beforeImport(struct_server);

				// Process imported object.
				importData(struct_server, struct_local, jsonObject);

				// Handle large objects (18 = big binary, 19 = big string)
				AttributeMetaDataList amdList = struct_server.getClassMetaData().getAttributes();
				for (AttributeMetaData amd : amdList)
				{
					BigBinaryImpl bBinary;
					BigStringImpl bString;

					// Big values are written after importData, once the entity row exists to hold
					// them. Only fields present in the JSON are touched.
					if (amd.getDataType().getCode() == 18 && jsonObject.containsKey(amd.getShortName()))
					{
						bBinary = (BigBinaryImpl) amd.getValue(struct_server);
						try
						{
							bBinary.internalOpenForWrite();
							byte[] content = BinaryUtil.fromStringBase64(jsonObject.get(amd.getShortName()).toString());
							bBinary.write(content);
							bBinary.flush();
						}
						finally
						{
							bBinary.close();
						}
					}

					if (amd.getDataType().getCode() == 19 && jsonObject.containsKey(amd.getShortName()))
					{
						bString = (BigStringImpl) amd.getValue(struct_server);
						try
						{
							bString.internalOpenForWrite();
							bString.write(jsonObject.get(amd.getShortName()).toString());
							bString.flush();
						}
						finally
						{
							bString.close();
						}
					}
				}
				cbh.onImport(struct_local);
				this.getCallbackHandler().onImport(struct_local);
				
			}
			catch (Exception e)
			{
				// A failing element is logged and skipped, so one bad object does not abort the
				// rest of the array.
				Log.e("MbsEntityDelegate", "importHandler", e);
			}
		}
	}

	/**
	 * Access JsonStreamParser to construct PO and send back to user
	 * 
	 * @param parser parser used to get data 
	 */
	@Override
	public void streamImportHandler(JsonStreamParser parser)
	{
		CallbackHandler cbh = getDatabaseDelegate().getCallbackHandler();
		while (true)
		{
			int ret = -1;
			
			// Every element of the array goes through this loop. A parse or import failure of one
			// object is logged and does not stop the rest.
			ret = parser.nextState();
			
			// 2: end of the array
			if (ret == 2)
				break;

			// 0: the stream ended before the array was complete
			if (ret == 0)
			{
				Log.d("MbsEntityDelatage.streamImportHandler",
						"meet unexpected end of stream when do parsing.");
				// A truncated stream ends the import without throwing. Objects imported before
				// this point stay stored.
				return;
			}
			try {
				JsonObject jsonObject = importFromStream(parser);
				AbstractStructure struct_server = this.fromJsonObject(jsonObject);
				AbstractStructure struct_local = getClassMetaData().createInstance(null);
				struct_local.copyAll(struct_server);
				if (struct_server instanceof AbstractEntity)
				{
					AbstractEntity entity_server = (AbstractEntity) struct_server;
					boolean isDirty = entity_server._isDirty;
					entity_server.setPendingChange('N');
					entity_server.setReplayPending(0);
					entity_server._isDirty = isDirty;
				}
				cbh.beforeImport(struct_server);
				this.getCallbackHandler().beforeImport(struct_server);

				// Process imported object.
				importData(struct_server, struct_local, jsonObject);
				cbh.onImport(struct_local);
				this.getCallbackHandler().onImport(struct_local);

				// Handle large objects until the end of the object (state 4);
				// state 13 is a BLOB value, state 15 a CLOB value
				while (parser._state != 4)
				{
					if (parser._state == 13)
					{
						AttributeMetaData amd = this.getAttributeMetaData(parser.getFieldName());
						BigBinaryImpl bBinary = ((BigBinaryImpl) struct_server.getAttributeNullableBigBinary(amd.getId()));
						persistBlobValue(bBinary, parser, BUFFER_SIZE_FOR_BIG_DATA);
					}
					else if (parser._state == 15)
					{
						AttributeMetaData amd = this.getAttributeMetaData(parser.getFieldName());
						BigStringImpl bString = ((BigStringImpl) struct_server.getAttributeNullableBigString(amd.getId()));
						persistClobValue(bString, parser, BUFFER_SIZE_FOR_BIG_DATA);
					}

					parser.nextState();
				}
			}
			catch (Exception e)
			{
				Log.e("MbsEntityDelegate", "streamImportHandler", e);
			}
		}
	}

	/**
	 * Store ClobValue from the parser
	 * 
	 * @param bString	BigStringImpl for user get data
	 * @param parser   	JsonStreamParser for fetching data from
	 * @param buffSize	The size of buffer to store data
	 */
	private void persistClobValue(BigStringImpl bString,
			JsonStreamParser parser, int buffSize)
	{
		boolean isOpen = false;
		try
		{
			int numberOfCharRead = 0;
			char[] buff = new char[buffSize];
			// readClobChunk returns a count of 0 or more for each chunk. Any negative value ends
			// the loop, and -2 marks a null value.
			while ((numberOfCharRead = parser.readClobChunk(buff)) >= 0)
			{
				// The big string is opened lazily on the first chunk, so a null value, with no
				// chunks, never opens it and the finally block closes it only when it was opened.
				if (!isOpen)
				{
					bString.internalOpenForWrite();
					isOpen = true;
				}
				bString.write(String.valueOf(buff, 0, numberOfCharRead));
			}

			// A null CLOB is stored with internalSetNull, not as an empty string.
			if (numberOfCharRead == -2)
				bString.internalSetNull();
		}
		finally
		{
			if (isOpen)
				bString.close();
		}
	}

    /**
     * Store BlobValue from the parser
     * 
     * @param bBinary BigBinaryImpl for user get data
	 * @param parser JsonStreamParser for fetching data from
	 * @param buffSize The size of buffer to store data
     */
    private void persistBlobValue(BigBinaryImpl bBinary, JsonStreamParser parser, int buffSize)
    {
    	boolean isOpen = false;
    	try
        {
	        int numberOfCharRead = 0;
	        char[] buff = new char[buffSize];
	        // Each chunk is decoded as base64 on its own. This works only if every chunk boundary
	        // falls on a multiple of four characters, which BUFFER_SIZE_FOR_BIG_DATA of 3 * 1024 =
	        // 3072 characters is.
	        while ((numberOfCharRead = parser.readBlobChunk(buff)) >= 0)
	        {
	        	try
	            {
	                if (!isOpen)
	                {
	                    bBinary.internalOpenForWrite();
	                    isOpen = true;
	                }
	                byte[] content = BinaryUtil.fromStringBase64(String
	                        .valueOf(buff, 0, numberOfCharRead));
	                bBinary.write(content);
	            }
	            catch (Exception e)
	            {
	                Log.d(MbsEntityDelegate.class.getName(), "persistBlobValue", e);
	            }
	        }

	        if (numberOfCharRead == -2)
	            bBinary.internalSetNull();
        }
        finally
        {
            if (isOpen)
                bBinary.close();
        }
    }
	
	   /**
     * Internal method, it applies the action (Create, Update, Delete or
     * Merge) of the imported server struct to the local store. If the create
     * fails, the import is handled as an update.
     * 
     * The server-side struct and the client-side copy are provided so that
     * the client-side copy can be merged with the server data.
     * 
     * @param serverStruct struct built from the server message
     * @param callbackStruct client-side copy passed to the callbacks
     * @param jsonObject JSON object to be used in the import action
     */
    public void importData(AbstractStructure serverStruct, AbstractStructure callbackStruct, JsonObject jsonObject)
    {
        AbstractReadOnlyEntity serverReadOnlyEntity = null;
        AbstractEntity serverEntity = null;

        // The action follows the flags set by fromJsonObject. An object that is neither new, dirty
        // nor deleted is an upsert: a create is tried first, and it falls back to an update.
        boolean upsert = !serverStruct.isDeleted() && !serverStruct.isNew() && !serverStruct.isDirty();
        boolean create = serverStruct.isNew();
        boolean update = serverStruct.isDirty();
        boolean delete = serverStruct.isDeleted();

        // Get Server side storage.
        if (serverStruct instanceof AbstractReadOnlyEntity)
        {
            serverReadOnlyEntity = (AbstractReadOnlyEntity) serverStruct;
        }
        if (serverStruct instanceof AbstractEntity)
        {
            serverEntity = (AbstractEntity) serverStruct;
        }

        // Entity status is by default clean after create/update/delete.
        // Save objects not in pending state
        if (serverEntity != null)
            serverEntity.setPendingChange('N');
        Throwable createEx = null;

        if (upsert || create)
        {
            try
            {
                if (serverEntity != null)
                    serverEntity.create(false);
                else if (serverReadOnlyEntity != null)
                    serverReadOnlyEntity.createCore();
                // The created object pending status is pending with an insert
                // operation.
                setObjectPendingStatus(callbackStruct, true, 'C', false);
            }
            catch (Throwable e)
            {
                // The create failure is kept so that, if no download state exists for the update
                // either, the reported exception can carry the original cause.
                createEx = e;
                // If an exception occurs then it means that the object already
                // exists.
                // We force the update operation.
                if (serverReadOnlyEntity != null)
                    serverReadOnlyEntity.setDirty(true);
                // Setting update sends a failed create into the update branch below. A delete
                // still takes precedence, because the branches are if / else if.
                update = true;
            }
        }
        if (delete)
        {
			{
				// check if there is a local Entity pending with this key.
				char op = 'D';

				AbstractEntity client;
				client = (null != serverEntity) ? (AbstractEntity) findEntityWithKey(serverEntity.i_pk()) : null;
				// A pending local change wins over the plain 'D' code, so the callback copy
				// reports the operation the client was still waiting to replay.
				if ((null != client) && client.isPending())
				{
					op = client.getPendingChange();
				}
				if (null != serverEntity)
					serverEntity.delete(false);
				else if (null != serverReadOnlyEntity)
					serverReadOnlyEntity.delete();

				// The deleted object pending status is pending with the
				// local pending operation, if any.
				setObjectPendingStatus(callbackStruct, true, op, true);
			}
        }
        else if (update)
        {
            // Retrieve download state, will be null if there is no pending
            // updates on the client side
            AbstractLocalEntity client = null;
            if (null != serverReadOnlyEntity)
            {
                client = serverReadOnlyEntity.i_getDownloadState();
            }
            // A download state exists only when the client has pending updates. Without one, the
            // update cannot be applied and is reported through onMessageException instead of being
            // thrown.
            if (null != client)
            {
                // Merge the download state into the server entity and store it.
                if (null != serverEntity)
                {
                    serverEntity.merge(client, jsonObject);
                    serverEntity.update(false);
                }
                else if (null != serverReadOnlyEntity)
                {
                    serverReadOnlyEntity.merge(client, jsonObject);
                    serverReadOnlyEntity.updateCore();
                }

                // Apply the server data on top of the client-side copy.
                ((AbstractLocalEntity) callbackStruct).merge(serverStruct, jsonObject);
                // The updated object pending status is still the pending with
                // an update operation.
                setObjectPendingStatus(callbackStruct, true, 'U', false);
            }
            else
            {
                Exception throwEx = null;

                if (createEx != null)
                {
                    throwEx = new PersistenceException(21012, "Exception occured when importing an instance: "
                            + serverStruct.i_pk(), createEx);
                }
                else
                {
                    Object[] args =
                    { serverStruct.i_pk() };
                    throwEx = new PersistenceException(21129,
                            "Import message try to update an unexisting instance: " + serverStruct.i_pk(),
                            args);
                }

                this.getDatabaseDelegate().getCallbackHandler().onMessageException(throwEx);
                this.getCallbackHandler().onMessageException(throwEx);
            }
        }
        
        // With streaming import, cascaded children arrive as nested arrays and importFromStream
        // hands them to their own delegate, so importing them again here would process them twice.
        if (!DatabaseDelegateHelper.isStreamingImportSupport(getDatabaseDelegate()))
        {
            _cascadeImport(serverReadOnlyEntity, jsonObject);
        }
    }

    /**
     * Imports the cascaded children contained in the JSON object. Only used
     * when streaming import is not supported.
     */
    private boolean _cascadeImport(AbstractReadOnlyEntity parent, JsonObject jsObject)
    {
        EntityMetaData emd = (EntityMetaData) getClassMetaData();
        List<AssociationMetaData> attrList = emd.getAssociations();
        AssociationMetaData association;

        boolean result = true;
        int sz = attrList.size();
        // An entity with no associations returns false. Otherwise the result is always true,
        // whether or not any child was imported.
        if (0 == sz)
            return false;
        for (int i = 0; i < sz; i++)
        {
            association = attrList.get(i);
            if (!association.getIsAssociation() || !association.getIsCascade() || !jsObject.containsKey(association.getShortName()))
                continue;
            // invoke the getAttributeXXX then we may trigger the lazy loading.
            if (association.isList())
            {
                @SuppressWarnings("unchecked")
                GenericList<AbstractReadOnlyEntity> children = (GenericList<AbstractReadOnlyEntity>) parent.getAttributeValue(association);
                if (null != children)
                {
                    int childrenSize = children.size();
                    for (int j = 0; j < childrenSize; j++)
                    {
                        AbstractReadOnlyEntity childMBO = children.get(j);
                        if (null != childMBO)
                        {
                            _cascadeChildImportData(association, parent, childMBO);
                        }
                    }
                }
            }
            else
            {
                AbstractReadOnlyEntity childMBO = (AbstractReadOnlyEntity) parent.getAttributeValue(association);
                if (null != childMBO)
                {
                    _cascadeChildImportData(association, parent, childMBO);
                }
            }
        }
        return result;
    }

    private void _cascadeChildImportData(AssociationMetaData association, AbstractReadOnlyEntity parent, AbstractReadOnlyEntity childMBO)
    {
        LocalEntityDelegate led = childMBO.getEntityDelegate();
        // Only children managed by an MbsEntityDelegate can be re-imported through importData;
        // others are skipped.
        if (!(led instanceof MbsEntityDelegate))
        {
            return;
        }
        MbsEntityDelegate childED = (MbsEntityDelegate) led;
        JsonObject partJson = childED.toJsonObject(childMBO);
        // The child's dirty flag is saved before its pending fields are reset and setParent is
        // called, then restored, so importData still sees the state the child arrived with.
        boolean dirty = childMBO._isDirty;
        if (childMBO instanceof AbstractEntity)
        {
            ((AbstractEntity) childMBO).setPendingChange('N');
            ((AbstractEntity) childMBO).setReplayPending(0);
        }
        parent.setParent(association, childMBO);
        childMBO._isDirty = dirty;
        // A null callback struct is passed because setObjectPendingStatus ignores null, so
        // children get no callback copy.
        childED.importData(childMBO, null, partJson);

    }

    @Override
    public void replayAccepted(JsonObject header, JsonObject content)
    {
        // The header id is the replay counter that submitPendingImpl sent, so it can be compared
        // with the entity's replayPending below.
        long replayId = Long.parseLong(header.getString("id"));
        Object objectId = retrieveKeyFromContent(content);
        // The success callbacks run even when no local entity is found, in which case they receive
        // null.
        AbstractEntity client = (AbstractEntity) findEntityWithKey(objectId);

        this.getDatabaseDelegate().getCallbackHandler().onReplaySuccess(client);
        this.getCallbackHandler().onReplaySuccess(client);

        if ((client != null) && client.isPending())
        {
            long replayPending = client.getReplayPending();
            // An acceptance for an older replay is ignored. Only the replay currently marked as
            // pending can clear the entity's state.
            if (replayPending == replayId)
            {
                // A replay counter that differs from the pending id means the entity changed after
                // this replay was sent. The entity stays pending, only the replay markers are
                // cleared, and the newer change can be submitted again.
                if (replayPending != client.getReplayCounter())
                {
                    // Has modification happens after current replay
                    client.setReplayPending(0);
                    client.setReplayFailure(0);
                    client.update(true);
                }
                else
                {
                    boolean isDeleted = client.isDeleted();
                    client.cancelPending(false);
                    // Persistent query entities (name ending in "_pq") are written back to the
                    // local store when the database is not subscribed, using create or update
                    // depending on whether a download state exists.
                    if (getClassMetaData().getName().endsWith("_pq"))
                    {
                        if (!((MbsDatabaseDelegate) getDatabaseDelegate()).isSubscribed())
                        {
                            client.setReplayCounter(0);
                            client.setReplayPending(0);
                            if (client.i_getDownloadState() == null)
                            {
                                client.create(false);
                            }
                            else
                            {
                                client.update(false);
                            }
                        }
                        // A persistent query whose pending change was a delete is removed locally
                        // once the server accepts it.
                        if (isDeleted)
                        {
                            client.delete(false);
                        }
                    }
                } 
            }
        }
    }

    @Override
    public void replayRejected(JsonObject header, JsonObject content)
    {
        long replayId = Long.parseLong(header.getString("id"));
        Object entityId = retrieveKeyFromContent(content);
        AbstractEntity clientEntity = (AbstractEntity) findEntityWithKey(entityId);

        // let's save the download state, so that we don't need to retrieve it
        // later
        AbstractEntity downloadState = null;
        if (null != clientEntity)
        {
            // The download state is read before any replay fields are changed, because the update
            // calls below may alter what i_getDownloadState returns.
            downloadState = clientEntity.i_getDownloadState();
        }

        // A rejection is applied only if it matches the replay currently pending. Stale rejections
        // are dropped without callbacks.
        if ((clientEntity != null) && (clientEntity.getReplayPending() == replayId))
        {
			// Cancel replay status for cascade children.
			EntityMetaData emd = (EntityMetaData) clientEntity.getEntityDelegate().getClassMetaData();
			List<AssociationMetaData> attrList = emd.getAssociations();
			for (AssociationMetaData item : attrList)
			{
				if (item.getIsCascade())
				{
					GenericList<?> childs = (GenericList<?>) clientEntity.getChildren(item, false, false);
					Object itemRawObj;
					for (int i = 0; i < childs.size(); ++i)
					{
						itemRawObj = childs.get(i);
						if (itemRawObj instanceof AbstractEntity)
						{
							AbstractEntity childEntity = (AbstractEntity) itemRawObj;
							// Only children sent in the same replay as the parent share its
							// replayPending value, so only those are cancelled and marked with the
							// parent's failure id.
							if (childEntity.getReplayPending() == clientEntity.getReplayPending())
							{
                                // Cancel the child's changes and mark it as failed
								childEntity._cascade(8, null);
								childEntity.setReplayFailure(clientEntity.getReplayPending());
								childEntity.setReplayPending(0);
								childEntity.update(true);
							}
						}
					}
				}
            }
            // A fresh local id is used as the replay counter so that a later submit is sent with a
            // new id instead of the rejected one.
            clientEntity.setReplayPending(0);
            clientEntity.setReplayCounter(getDatabaseDelegate().generateLocalId());
            clientEntity.setReplayFailure(replayId);
            clientEntity.update(true);

            if (null != downloadState)
            {
                // update the online state
                downloadState._update_os();
            }

            this.getDatabaseDelegate().getCallbackHandler().onReplayFailure(clientEntity);
            this.getCallbackHandler().onReplayFailure(clientEntity);
        }
    }

	/**
	 * Parse the parser and return the JsonObject which can be used by import
	 * 
	 * @param parser parser positioned at the start of an object
	 * @return the parsed attributes, up to the end of the object or the first
	 *         BLOB/CLOB value
	 */
    public JsonObject importFromStream(JsonStreamParser parser)
    {
        // The object is returned early at the first BLOB or CLOB value, leaving the parser in
        // state 13 or 15. streamImportHandler then streams those values after importData has
        // stored the entity.
        JsonObject obj = new JsonObject();
        while (true)
        {
            int state = parser.nextState();
            // 4: end of the object
            if (state == 4)
            {
                break;
            }
            // 13: BLOB value, 15: CLOB value
            if (parser._state == 13 || parser._state == 15)
            {
                // In this case we'll end the parsing process and let the caller
                // to solve BLOB/CLOB value.
                break;
            }
            // 5: field name
            if (parser._state == 5)
            {
                String n = parser.getFieldName();
                // The parser is advanced past the field name so that _state and _token describe
                // the value that follows.
                parser.nextState();
                // 9: null value
                if (parser._state == 9)
                {
                    obj.put(n, null);
                }
                else
                {
                    AttributeMetaData amd = getAttributeMetaData(n);
                    // An unknown field is kept under its raw name with the raw token, so extra
                    // server attributes are not lost.
                    if (amd == null)
                    {
                        // The server can send additional attributes that are
                        // not part of application metadata; they are stored
                        // by their name.
                        obj.put(n, parser._token);
                    }
                    else
                    {
                        if (amd != null)
                        {
                            switch (amd.getDataType().getCode())
                            {
                            case 1:
                            case 17:
                                // Cascaded children are imported from the
                                // stream by their own delegate.
                                if (amd instanceof AssociationMetaData)
                                {
                                	
                                    // A cascaded association consumes its nested array from the
                                    // same parser through the child delegate. Its value is not
                                    // placed into this object.
                                    if (amd.getIsCascade())
                                    {
                                    	AssociationMetaData assMetaData = (AssociationMetaData) amd;
                                        String entityName = assMetaData.getInverseEntity();
                                        EntityDelegate delegate = this.getDatabaseDelegate().getEntityDelegate(entityName);
                                        delegate.streamImportHandler(parser);
                                        break;
                                    }
                                    obj.put(amd.getShortName(), parser._token);
                                }
                                break;

                            case 2:
                                obj.put(amd.getShortName(), parser._token);
                                break;

                            case 4:
                                obj.put(amd.getShortName(), parser.getStringValue());
                                break;

                            case 3:
                            case 5:
                                // Nullable string attributes use getNullableStringValue so that
                                // the value can be distinguished from an empty string.
                                if (amd.isNullable())
                                    obj.put(amd.getShortName(), parser.getNullableStringValue());
                                else
                                    obj.put(amd.getShortName(), parser.getStringValue());
                                break;

                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                // Numeric attribute codes are wrapped in NumberValue so that later
                                // conversion reads a number rather than a string token.
                                obj.put(amd.getShortName(), new NumberValue(parser._token));
                                break;

                            case 14:
                            case 15:
                            case 16:
                                obj.put(amd.getShortName(), parser._token);
                                break;

							default:
								obj.put(amd.getShortName(), parser._token);
								break;
                            }
                            
                        }
                    }
                }
            }
        }

		return obj;
    }
    private AttributeMetaData getAttributeMetaData(String shortName)
    {
        return getClassMetaData().getAttributeMapShortName().item(shortName);
    }
    
	@Override
	protected void submitPendingImpl(AbstractEntity entity)
	{
		MbsDatabaseDelegate DB_Delegate = ((MbsDatabaseDelegate) getDatabaseDelegate());
		boolean isCreate = entity.isCreated();
		JsonMessage message = new JsonMessage();

		JsonObject headers = message.getHeaders();
		headers.setString("pkg", DB_Delegate.getFullPackageName());
		headers.setString("mbo", name);
		headers.setString("method", "replay");
		if (getClassMetaData().getName().endsWith("_pq"))
		{
			headers.put("nosub", true);
		}
		else
		{
			headers.put("nosub", false);
		}
		headers.setString("pv", DB_Delegate.getProtocolVersion() + "");
		headers.put("ppm", DB_Delegate.getPpmHeader());
		headers.put("upa", DB_Delegate.getUpaHeader());
		headers.put("id", entity.getReplayCounter());
		// Big attributes are left out of the content for a pending delete.
		boolean includeBigAttribute = entity.getPendingChange() != 'D';
		message.setContent(toJsonObject(entity, includeBigAttribute));

		// Save the replayPending and update status(pending is true) in database.
		// Clear the replay failure before entity submit
		entity.setReplayFailure(0);
		// replayPending is set to the counter sent in the header id, so replayAccepted and
		// replayRejected can match the server's response to this exact submit.
		entity.setReplayPending(entity.getReplayCounter());
		entity.update(true);
		// The entity is refreshed after the update, before its cascade status is updated, so the
		// cascade works on the stored state.
		entity.refresh();
		entity._cascadeUpdateStatus();

		// Keep the message for mbsOperationReplay on this thread.
		operationParmaters.set(message);

		if (!isCreate)
		{
			entity._update_os();
		}
	}		
	/**
	 * Each thread holds at most one prepared message. A second submit on the same thread before
	 * sending replaces the first.
	 */
	public static ThreadLocal<JsonMessage> operationParmaters = new ThreadLocal<JsonMessage>();

	/**
	 * Sends the replay message prepared by submitPendingImpl on this thread.
	 */
	public void mbsOperationReplay() {
		MbsDatabaseDelegate DB_Delegate = ((MbsDatabaseDelegate) getDatabaseDelegate());
		DB_Delegate.getQueueConnection().send(operationParmaters.get());
	}
	
	@Override
	public void subscribe_pull(String syncUser, @SuppressWarnings("rawtypes") List parametersVector)
	{
		AbstractLocalEntity pq = findPersistentQueryToSubscribe(syncUser, parametersVector);
		if (pq.isDirty() || pq.isNew())
		{
			//sync method -> save()
			pq.save();
			((MbsAbstractPersistentQuery) pq).submitPending();
		}
	}

	@Override
	protected void submitSyncParameter(AbstractSynchronizationParameters syncParameter)
	{
		syncParameter.beforeSync();
	}

	@Override
	protected Object retrieveKeyFromContent(JsonObject content)
	{
		// Key generator messages come in three shapes, told apart by their keys. A parse failure
		// in the last shape returns null.
		if ("KeyGenerator".equalsIgnoreCase(name))
		{
			KeyGeneratorPK pk_id = null;
			if (content.get("KeyGeneratorPK") != null)
			{
				// Normal server request
				pk_id = KeyGeneratorPK.fromJSON((JsonObject) content.get("KeyGeneratorPK"));
			}
			else if ((content.size() == 1) && (content.get("id") != null))
			{
				// Original replayed pending request
				pk_id = KeyGeneratorPK.fromJSON((JsonObject) content.get("id"));
			}
			else
			{
				// key generator InRequest
				try
				{
					pk_id = MbsKeyGenerator.fromJSON(content).i_pk();
				}
				catch (Exception ex)
				{
					Log.d(MbsEntityDelegate.class.getName(), "retrieveKeyFromContent", ex);
				}
			}

			return pk_id;
		}
		else
		{
			return super.retrieveKeyFromContent(content);
		}
	}

	/**
	 * Delete search in local store and corresponding search result. 
	 * 1. Find the local instance for this searchId
	 * 2. Unset pending flag, delete
	 * 3. Create new instance for searchResult, update its jsonData 
	 */
	@Override
	public void searchAccepted(JsonObject header, JsonObject content)
	{
		long searchId = content.getLong("searchId");
		JsonArray resultRows = content.getArray("resultRows");

		String entityName = this.getClassMetaData().getName();
		List<BackendSearchDelegate> searchDelegateList = ((MbsDatabaseDelegate) this.getDatabaseDelegate()).getBackendSearchDelegate(entityName);
		for (BackendSearchDelegate searchDelegate : searchDelegateList)
		{
			Object[] keys =
			{ searchId };
			AbstractEntity search = (AbstractEntity) searchDelegate.findEntityWithKeys(keys);
			if (search != null && search.isPending())
			{
				// Delete search;
				search.delete(false);
				// Delete its pending row and original state.
				search.delete(true);

				// Delete older result
				searchDelegate.deleteResults(searchId);

				AttributeMetaData amd = searchDelegate.getClassMetaData().getAttribute("searchTime");
				searchDelegate.getClassMetaData().setAttributeValue(search, amd, DateTimeUtil.now());
				// update this search instance for save the current search TS
				// immediately.
				search.setPendingChange('N');
				search.setReplayPending(0);
				search.setReplayFailure(0);
				search.create(false);

				int count = resultRows.size();
				int limit = count - 1;
				// Result rows are numbered from 1 in server order through resultId. An empty
				// resultRows array stores no rows.
				for (int index = 0; index <= limit; index++)
				{
					JsonObject row = (JsonObject) resultRows.get(index);

					ClassMetaData resultRowMD = this.getDatabaseDelegate().getEntityDelegate(
							searchDelegate.getResultRowName()).getClassMetaData();
					AbstractLocalEntity resultRow = (AbstractLocalEntity) resultRowMD.createInstance(null);
					resultRowMD.setAttributeValue(resultRow, resultRowMD.getAttribute("searchId"), searchId);
					resultRowMD.setAttributeValue(resultRow, resultRowMD.getAttribute("resultId"), index + 1);
					resultRowMD.setAttributeValue(resultRow, resultRowMD.getAttribute("jsonData"), row.toString());

					resultRow.create();
				}

				this.getDatabaseDelegate().getCallbackHandler().onSearchSuccess(search);
			}
		}
	}

	@Override
	public void searchRejected(JsonObject header, JsonObject content)
	{
		long searchId = content.getLong("searchId");
		Object logs = header.get("log");
		String searchFailure = "Search Failed.";
		// When the header has no log, the failure text stays "Search Failed.".
		JsonArray logArr = (JsonArray) JsonReader.parse("[]");
		if (logs != null)
		{
			logArr = (JsonArray) logs;
			searchFailure = JsonWriter.format(logArr);
		}

		String entityName = this.getClassMetaData().getName();
		List<BackendSearchDelegate> searchDelegateList = ((MbsDatabaseDelegate) this.getDatabaseDelegate()).getBackendSearchDelegate(entityName);
		for (BackendSearchDelegate searchDelegate : searchDelegateList)
		{
			Object[] keys =
			{ searchId };
			AbstractEntity search = (AbstractEntity) searchDelegate.findEntityWithKeys(keys);
			if (search != null && search.isPending())
			{
				AbstractEntity searchOriginal = search.i_getOriginalState();

				if (searchOriginal != null)
				{
					searchOriginal.delete(false);
				}
				// Delete local result entries.
				searchDelegate.deleteResults(searchId);

				AttributeMetaData amd = searchDelegate.getClassMetaData().getAttribute("searchTime");
				searchDelegate.getClassMetaData().setAttributeValue(searchOriginal, amd, DateTimeUtil.now());
				// The original state is stored as a pending create with failure 1 and
				// replayPending 0.
				searchOriginal.setPendingChange('C');
				searchOriginal.setReplayPending(0);
				searchOriginal.setReplayFailure(1);
				searchOriginal.i_setOriginalState(null);
				searchOriginal.setOriginalState(false);
				searchOriginal.update(true);

				this.getDatabaseDelegate().getCallbackHandler().onSearchFailure(search);
			}
		}
	}
	
	/**
	 * Load results by searchId.
	 * 
	 * @return the results, or null if the argument is not a backend search
	 */
	@Override
	public GenericList<AbstractLocalEntity> searchResults(Object search)
	{
		if (search instanceof AbstractEntity && ((AbstractEntity) search).getEntityDelegate() instanceof BackendSearchDelegate)
		{
			BackendSearchDelegate searchDelegate = (BackendSearchDelegate) ((AbstractEntity) search).getEntityDelegate();
			AttributeMetaData searchIdMD = searchDelegate.getClassMetaData().getAttribute("searchId");
			// The searchId attribute is cast to Long and unboxed, so it has to be present and
			// non-null.
			long searchId = (Long) searchDelegate.getClassMetaData().getAttributeValue((AbstractEntity) search, searchIdMD);

			EntityDelegate resultRowDelegate = this.getDatabaseDelegate().getEntityDelegate(
					searchDelegate.getResultRowName());

			GenericList<AbstractLocalEntity> results = resultRowDelegate.findEntitiesWithParam("searchId", searchId);

			GenericList<AbstractLocalEntity> entityList = new GenericList<AbstractLocalEntity>(results.size());
			for (AbstractLocalEntity item : results)
			{
				AttributeMetaData jsonAmd = resultRowDelegate.getClassMetaData().getAttribute("jsonData");
				String jsonData = (String) resultRowDelegate.getClassMetaData().getAttributeValue(item, jsonAmd);					
				// Each stored jsonData string is parsed back into an entity of this delegate's
				// type. These entities are built from JSON and not loaded from the local store.
				AbstractEntity entity = (AbstractEntity) fromJsonObject((JsonObject) JsonReader.parse(jsonData));
				entityList.add(entity);
			}

			return entityList;

		}
		else
		{
			return null;
		}
	}

	/**
	 * Sets the pending flags of the object and resets its replay counters.
	 * 
	 * @param obj the object to update, ignored when null
	 * @param pending the pending flag
	 * @param pendingChange the pending change code
	 * @param serverDeleted whether the object was deleted on the server
	 */
	static protected void setObjectPendingStatus(AbstractStructure obj, boolean pending, char pendingChange, boolean serverDeleted)
	{
		if (obj == null)
		{
			return;
		}
		if (obj instanceof AbstractEntity)
		{
			AbstractEntity entity = (AbstractEntity) obj;
			entity.setPending(pending);
			entity.setPendingChange(pendingChange);
			// Replay counters are reset to 0 so the object is not matched by later replay
			// responses. The new, dirty and deleted flags are set directly so that no save is
			// triggered.
			entity.setReplayCounter(0);
			entity.setReplayPending(0);
			entity.setReplayFailure(0);
		}
		obj._isNew = false;
		obj._isDirty = false;
		obj._isDeleted = serverDeleted;
	}
}
