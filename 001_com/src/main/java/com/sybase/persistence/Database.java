package com.sybase.persistence;

import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.ModelMetaData;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.Model;

import java.util.List;

/**
 * This class represents a persistence database. Connections are obtained
 * through the delegate of the model meta data.
 * 
 */
public class Database extends Model {

    /**
     * A Database is a local user DataBase
     * 
     * @param metaModel
     *            meta data of the model
     */
    public Database(ModelMetaData metaModel) {
        super(metaModel);
    }

    /**
     * Get a Database connection in Read Only mode
     * 
     * @return ConnectionWrapper
     */
    public ConnectionWrapper getConnectionForRead() {

        // Each call fetches the delegate from the model meta data. It must be a DatabaseDelegate,
        // or the cast throws ClassCastException.
        DatabaseDelegate res = (DatabaseDelegate) getModelMetaData().getDelegate();
        return res.acquireDBReadConnection();
    }

    /**
     * Get a Database connection in Read Write mode
     * 
     * @return ConnectionWrapper
     */
    public ConnectionWrapper getConnectionForWrite() {
        DatabaseDelegate res = (DatabaseDelegate) getModelMetaData().getDelegate();
        return res.acquireDBWriteConnection();
    }

    /**
     * Release the connection back to the pool
     */
    public void releaseConnection() {
        DatabaseDelegate res = (DatabaseDelegate) getModelMetaData().getDelegate();
        // No connection is passed in, so release applies to the connection the delegate tracks
        // itself.
        res.releaseDBConnection();
    }

    /**
     * Create the tables that don't exist yet
     * 
     * @return List of entity that has been created
     */
    public List<EntityMetaData> createNonexistentTables() {
        DatabaseDelegate res = (DatabaseDelegate) getModelMetaData().getDelegate();
        // The delegate decides which tables are missing. The returned list holds only the entities
        // created by this call.
        return res.createNonexistentTables();
    }
}
