/*
 * Picks the MBS or RBS implementation of each delegate from the sync type stored in
 * ContextRepository, so that type must be set before any factory method is called. An unset type
 * makes every method throw UnsupportedOperationException. The server personalization delegate is
 * cached on the database delegate and reused, while the other methods build a new object on each
 * call.
 */
package com.sybase.sup.client.persistence;

import com.sybase.reflection.EntityMetaDataEx;
import com.sybase.sup.client.persistence.ContextRepository.SyncType;

public class DelegateFactory {
    
    public static DatabaseDelegate createDatabaseDelegate() {
        if (ContextRepository.getInstance().getSyncType() == SyncType.MBS) {
            return new MbsDatabaseDelegate();
            
        } else if (ContextRepository.getInstance().getSyncType() == SyncType.RBS) {
            return new RbsDatabaseDelegate();
        }
        throw new UnsupportedOperationException();
    }
    
    public static EntityDelegate createEntityDelegate(String entityName, Class entityClass, EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
        // Passes a null source name, which only the RBS branch uses.
        return createEntityDelegate(entityName, entityClass, null, metadata, dbDelegate);
    }

    public static EntityDelegate createEntityDelegate(String entityName, Class entityClass, String sourceName, EntityMetaDataEx metadata, DatabaseDelegate dbDelegate){
        if (ContextRepository.getInstance().getSyncType() == SyncType.MBS) {
            return new MbsEntityDelegate(entityName, entityClass, metadata, dbDelegate);
        } else if (ContextRepository.getInstance().getSyncType() == SyncType.RBS) {
            // Only the RBS delegate receives sourceName; the MBS constructor call does not take
            // it.
            return new RbsEntityDelegate(entityName, entityClass, sourceName, metadata, dbDelegate);
        }

        throw new UnsupportedOperationException();
    }

    public static SyncParamEntityDelegate createSyncParamEntityDelegate(String entityName, Class entityClass, EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
        if (ContextRepository.getInstance().getSyncType() == SyncType.MBS) {
            // MBS mode gets MBSSyncParamEntityDelegate, which must be a subtype of
            // SyncParamEntityDelegate to satisfy the return type.
            return new MBSSyncParamEntityDelegate(entityName, entityClass, metadata, dbDelegate);
            
        } else if (ContextRepository.getInstance().getSyncType() == SyncType.RBS) {
            return new SyncParamEntityDelegate(entityName, entityClass, metadata, dbDelegate);
        }
        throw new UnsupportedOperationException();
    }
    
    public static BackendSearchDelegate createBackendSearchDelegate(String entityName, Class entityClass, EntityMetaDataEx metadata, DatabaseDelegate dbDelegate) {
        if (ContextRepository.getInstance().getSyncType() == SyncType.MBS) {
            // Backend search exists only in MBS mode; RBS or an unset type throws.
            return new BackendSearchDelegate(entityName, entityClass, metadata, dbDelegate);
        }
        
        throw new UnsupportedOperationException();
    }
    
    public static ServerPersonalizationDelegate createServerPersonalizationDelegate(DatabaseDelegate dbDelegate) {
        if (ContextRepository.getInstance().getSyncType() == SyncType.MBS) {
            // Reuses a delegate already stored on dbDelegate, whichever mode created it, so
            // repeated calls return the same object.
            if(dbDelegate.getServerPersonalizationDelegate() != null) {
                return dbDelegate.getServerPersonalizationDelegate();
            } else {
                ServerPersonalizationDelegate spDelegate = new MbsServerPersonalizationDelegate(dbDelegate);
                // The new delegate is stored on dbDelegate before it is returned, so later calls
                // reuse it.
                dbDelegate.setServerPersonalizationDelegate(spDelegate);
                return spDelegate;
            }
            
        } else if (ContextRepository.getInstance().getSyncType() == SyncType.RBS) {
            if (dbDelegate.getServerPersonalizationDelegate() != null) {
                return dbDelegate.getServerPersonalizationDelegate();
            } else {
                ServerPersonalizationDelegate spDelegate = new ServerPersonalizationDelegate(dbDelegate);
                dbDelegate.setServerPersonalizationDelegate(spDelegate);
                return spDelegate;
            }
        }
        
        throw new UnsupportedOperationException();
    }
}
