/*
 * Submits a pending local change by recording it as an OperationReplay row whose parameters hold
 * the entity's JSON, then marking the entity and its children as awaiting replay.
 * submitPendingImpl clears the failure marker, bumps replay counters, builds the replay through
 * rbsReplayInternal, then stores the counter as pending and cascades status. rbsReplayInternal
 * saves the replay under the write connection, then streams the JSON into a big string tied to
 * that row. Stream import does nothing here.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonStreamParser;
import com.sybase.afx.json.JsonWriter;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractReadOnlyEntity;
import com.sybase.persistence.OperationReplay;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.internal.BigStringImpl;
import com.sybase.reflection.EntityMetaDataEx;

import java.io.IOException;
import java.io.Writer;

public class RbsEntityDelegate extends EntityDelegate {

    public RbsEntityDelegate(String entityName, Class clazz,
            EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
        super(entityName, clazz, metadata, dbDelegate);
    }

    public RbsEntityDelegate(String entityName, Class clazz,
            String sourceName, EntityMetaDataEx metadata,
            DatabaseDelegate dbDelegate) {
        super(entityName, clazz, sourceName, metadata, dbDelegate);
    }

    @Override
    public void streamImportHandler(JsonStreamParser _parser) {
    }

    @Override
    protected void submitPendingImpl(AbstractEntity entity) {
        // Read before update and refresh so the final branch reflects the entity's state at submit
        // time.
        boolean isCreate = entity.isCreated();

        entity.setReplayFailure(0);
        entity._cascadeUpdateReplayCounter();//update replay counter for all children and root
        rbsReplayInternal(entity);
        // Pending is set to the counter value just bumped, tying the entity to this replay.
        entity.setReplayPending(entity.getReplayCounter());

        entity.update(true);
        entity.refresh();

        entity._cascadeUpdateStatus();

        //existing objects also get their object status updated
        if (!isCreate) {
            entity._update_os();
        }
    }

    private void rbsReplayInternal(AbstractEntity entity) {
        final DatabaseDelegate db = getDatabaseDelegate();
        OperationReplay replay = (OperationReplay) db.getEntityDelegate("OperationReplay").newEntity();

        replay.setRemoteId(".");

        // With no source name, the class name is used, e.g. a blank source gives "<class
        // name>_rs".
        String component = getSourceName();
        if (component == null || component.length() <= 0) {
            component = clazz.getName();
        }
        replay.setComponent(component + "_rs");

        replay.setEntityKey(entity.keyToString());
        replay.setOperation(entity.getLastOperation());

        // Deletes omit big attributes from the JSON.
        final boolean includeBigAttribute = ! "delete".equals(replay.getOperation());

        JsonObject parameters = new JsonObject();
        parameters.put("entity", this.toJsonObject(entity, includeBigAttribute));
        
        try {
            db.acquireDBWriteConnection();

            JsonObject json = new JsonObject();
            // Attributes are an empty JSON object, "{}"; the payload goes into the big string
            // instead.
            replay.setAttributes(json.toString());
            replay.save();//save the replay first. then save big string
            
            BigStringImpl bString = new OperationReplayBigString((AbstractReadOnlyEntity)replay, "parameters");                   
            bString.internalOpenForWrite();
            
            // Buffers characters and hands them to the big string once 16384 are held, e.g. writes
            // of 8000 each commit only on the third, all 24000 at once.
            Writer writer = new Writer() {
                //initial buffer is default:16
                private StringBuilder _sb = new StringBuilder();
                private static final int _threshold = 16384; //16K 
                
                @Override
                public void close() throws IOException { 
                }

                @Override
                public void flush() throws IOException {
                    commitBuffer();
                }

                @Override
                public void write(char[] buf, int offset, int count)  
                                              throws IOException {
                    _sb.append(buf, offset, count); 
                    
                    if (_sb.length() >= _threshold) {
                        commitBuffer();
                    }
                }                                                
                
                private void commitBuffer() {
                    bString.write(_sb.toString());
                    _sb = new StringBuilder();
                }
            };
            
            JsonWriter.write(writer, parameters);
            // Pushes the last partial buffer; without it the tail would be lost before close.
            writer.flush();
            
            bString.close();                      
        }
        catch (Exception e) {
           // Any failure surfaces as code 21012, and finally still releases the connection.
           throw new PersistenceException(21012, e);
        }
        finally {
           db.releaseDBConnection();
        }
    }

}
