package com.sybase.persistence;

/**
 * This abstract class is a wrapper for different kinds of database
 * connections.
 * 
 */
public abstract class ConnectionWrapper {
    
    /**
     * Close The Connection
     */
    public abstract void close();

    /**
     * Has transaction ?
     * 
     * @return true if a transaction has been started
     */
    public abstract boolean inTransaction();

    /**
     * Start a new transaction
     * 
     * @return Newly created Transaction
     */
    public abstract LocalTransaction beginTransaction();

    /**
     * Underlying connection as an Object.
     * 
     * @return connection as an object
     */
    public abstract Object getConnection();

    /**
     * Set current connection.
     *
     */
    public abstract void setCurrent();

    /**
     * Release the connection to the pool.
     *
     */
    public abstract void releaseToPool();

    /**
     * Stop synchronization data delete
     * 
     */
    public abstract void stopSynchronizationDelete();

    /**
     * Start synchronization data delete
     * 
     */
    public abstract void startSynchronizationDelete();

    /**
     * Get ConnectionProfile
     * 
     * @return ConnectionProfile
     */
    public abstract ConnectionProfile getConnectionProfile();

}
