package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.util.PayloadProvider;
import com.sybase.afx.util.ReadWriteLock;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.PersistenceException;

import java.util.Vector;

/**
 * The class manages the runtime retrieval of database connection payloads.
 * <p>
 */
public class ConnectionProvider implements PayloadProvider {

    private Vector connectionPool;

    private DataSourceInfo dsi;

    /**
     * The maximum allowed number of parallel database connections.
     */
    private int maxDbConnections = 2;

    private ReadWriteLock lockManager;

    /**
     * Constructor. Creates an empty database connection pool
     * of a predefined size.
     * @param dsi Server data source object
     * @param maxDBConnections The maximum number of concurrent database connections.
     */
    public ConnectionProvider( DataSourceInfo dsi, int maxDBConnections ) {
        this.dsi = dsi;
        this.maxDbConnections = maxDBConnections;
        // The capacity increment of 1 keeps the Vector growing one slot at a time; the size limit
        // itself comes from the check in acquirePayload.
        connectionPool = new Vector(maxDbConnections, 1);
    }

    /**
     * Assigns the lock manager given to newly created connections.
     * @param lockManager a lock manager object.
     */
    public void setLockManager( ReadWriteLock lockManager ) {
        this.lockManager = lockManager;
    }

    @Override
    public int getMaxNumberOfPayloads() {
        return maxDbConnections;
    }
    
    @Override
    public Object acquirePayload() {

        ConnectionImpl con = getAvailableConnection();
        // A new connection is created only when none is free and the pool is still below its
        // limit, so at most maxDbConnections are ever opened.
        if ( (con == null) && (connectionPool.size() < maxDbConnections) ) {

            try {
                con = ConnectionUtil.createConnection( dsi );
                // The new connection is marked in use and flagged so it cannot be passed to
                // ConnectionUtil.releaseToPool.
                con.available = false;
                con.allocatedFromNewPool = true;
                con.setLockManager( lockManager );
                connectionPool.addElement( con );
            } catch( ULjException e ) {
                // Only the message and cause are kept; the ULjException itself is not attached.
                throw new PersistenceException(21012, e.getMessage(), e.getCause());
            }
        }

        // This is reached when every connection is busy and the limit has been hit.
        if( con == null ) {
            throw new PersistenceException(
                    21037,
                    "ASSERTION FAILURE: no connection payload available");
        }
        
        return con;
    }
    
    /**
     * Obtains the next available pooled database connection and marks it as in use.
     * @return Database connection object, or null if none is available.
     */
    private ConnectionImpl getAvailableConnection() {

        for (int i = 0; i < connectionPool.size(); i++) {
            ConnectionImpl con = (ConnectionImpl) connectionPool.elementAt(i);
            if ( con.isAvailable() ) {
                con.available = false;
                return con;
            }
        }
        return null;
    }

    @Override
    public void releasePayload(Object payload) {
        // Any payload that is not a ConnectionImpl fails with a ClassCastException.
        ConnectionImpl con = (ConnectionImpl)payload;
        con.available = true; 
    }

    @Override
    public void clearPayload() {
        // Each connection is closed before it is removed; if close throws, it and all later
        // connections stay in the pool.
        while( connectionPool.size() > 0 ) {
            ConnectionImpl con = (ConnectionImpl) connectionPool.elementAt( 0 );
            con.close();
            connectionPool.removeElementAt( 0 );
        }
    }

    @Override
    public ConnectionProfile getConnectionProfile() {
        return dsi.getConnectionProfile();
    }

}
