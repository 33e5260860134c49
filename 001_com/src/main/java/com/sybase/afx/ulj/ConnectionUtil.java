/*
 * Static registry that tracks, for each DataSourceInfo, a current connection, a pool of released
 * connections, and a cache of every connection ever made current, which closeAll uses. The current
 * connection lives in a per-thread map when getThreadLocal() is true, and otherwise in one shared
 * map. getConnection tries the current connection, then the pool, then a new connection, and
 * registers the result through setConnection; releaseToPool reverses this by clearing the current
 * entry and pushing the connection to the pool. The class also creates and drops database files
 * and offers wrapper-level commit and rollback.
 */
package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.Configuration;
import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.DatabaseManager;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.PersistenceException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public abstract class ConnectionUtil {

    /**
     * One ConnectionPool per data source, created lazily by getPool.
     */
    private static final Map<DataSourceInfo, ConnectionPool> _poolMap =
        new HashMap<DataSourceInfo, ConnectionPool>();

    private static final Map<DataSourceInfo, ConnectionImpl> _globalMap =
        new HashMap<DataSourceInfo, ConnectionImpl>();

    /**
     * Every wrapper passed to setConnection, listed once per data source; entries stay here after
     * the wrapper is pooled or replaced, until closeAll removes the list.
     */
    private static final Map<DataSourceInfo, Vector> _connCache =
        new HashMap<DataSourceInfo, Vector>();

    /**
     * Each thread gets its own map, created lazily by getMap.
     */
    private static final ThreadLocal<Map<DataSourceInfo,ConnectionImpl>> _localMap = new ThreadLocal<Map<DataSourceInfo,ConnectionImpl>>();

    /**
     * Follows the same rule as ConnectionImpl.autoCommit: it commits only while the wrapper has no
     * transaction object.
     */
    public static void autoCommit( ConnectionWrapper _cw ) {
        ConnectionImpl cw = (ConnectionImpl) _cw;

        if( cw.myTran == null ) {
            try {
                cw.dbConn.commit();
            } catch( ULjException ex ) { 
                throw new PersistenceException( 21012, ex ); 
            }
        }
    }

    public static void autoRollback( ConnectionWrapper _cw ) {
        ConnectionImpl cw = (ConnectionImpl) _cw;

        if( cw.myTran == null ) {
            try {
                cw.dbConn.rollback();
            } catch( ULjException ex ) { 
                throw new PersistenceException( 21012, ex ); 
            }
        }
    }

    /**
     * Only this cache is emptied; the current-connection maps and the pool keep whatever entries
     * they hold.
     */
    public static void closeAll( DataSourceInfo dsi ) {
        synchronized( _connCache ) {
            Vector v = _connCache.get(dsi);
            if( v != null ) {
                for( int i = 0; i < v.size(); i++ ) {
                    ConnectionWrapper connWrapper = (ConnectionWrapper)v.elementAt(i);
                    if( connWrapper != null ) {
                        connWrapper.close();
                    }
                }
                v.removeAllElements();
                _connCache.remove( dsi );
            }
        }
    }

    public static ConnectionWrapper createDatabase( DataSourceInfo dsi ) {

        String logInfo = dsi.getDatabaseFile();
        try {
            File dbFile = new File( dsi.getDatabaseFile() );
            // An existing file yields null, so null means nothing was created and the caller must
            // connect separately.
            if( dbFile.exists() )
                return null;
            
            // Parent directories are created first so the database file can be written.
            dbFile.getAbsoluteFile().getParentFile().mkdirs();

            Configuration config = dsi.getConfiguration();
            if( SqlTrace.getEnabled( dsi.getConnectionProfile() ) ) {
                SqlTrace.log( dsi.getConnectionProfile(), "creating database: " + logInfo );
            }
            Connection dbConn = DatabaseManager.createDatabase( config );
            ConnectionImpl cw = new ConnectionImpl( dsi, dbConn );
            // The new connection becomes the current one and is cached, just as if getConnection
            // had created it.
            setConnection( dsi, cw );
            return cw;
        } catch( ULjException ex ) { 
            // The stored configuration is cleared before the failure is reported; createConnection
            // does the same when connecting fails.
            dsi.setConfiguration( null );
            throw new PersistenceException( 21012, logInfo, ex );
        }

    }

    public static void dropDatabase( DataSourceInfo dsi ) {

        Throwable t = null;

        Configuration config = dsi.getConfiguration();
        Connection conn;
        try {
            conn = DatabaseManager.connect( config );
            conn.dropDatabase();
            return;
        } catch( Throwable ex ) {
            t = ex;
        }

        // Connecting failed; try creating the database so it can be dropped
        try {
            conn = DatabaseManager.createDatabase( config );
            conn.dropDatabase();
        } catch( Throwable ex ) {
            // t is always set at this point, so the error reported is always the one from
            // connecting, not the one from creating.
            if( t != null ) 
                ex = t;
            throw new PersistenceException( 21012, ex.getMessage(), ex );
        }
    }

    public static void clearConnection( DataSourceInfo dsi ) {
        Map<DataSourceInfo, ConnectionImpl> map = getMap( dsi );
        synchronized( map ) {
            map.remove( dsi );
        }
    }

    public static ConnectionWrapper getConnection( DataSourceInfo dsi ) throws ULjException {

        Map<DataSourceInfo, ConnectionImpl> map = getMap( dsi );
        ConnectionImpl cw;
        // A thread-local map is used only by its own thread and is read without locking; the
        // shared map is locked.
        if( dsi.getThreadLocal() )
            cw = map.get( dsi );
        else {
            synchronized( map ) {
                cw = map.get( dsi );
            }
        }
        
        // Lookup order: current connection, then the most recently pooled one, then a newly opened
        // one.
        if( cw == null ) {
            cw = getPool( dsi ).getPooled();
            if( cw != null )
                setConnection( dsi, cw );
        }

        if( cw == null ) {
            cw = createConnection( dsi );
            setConnection( dsi, cw );
        }
      
        return cw;
    }

    public static ConnectionImpl createConnection( DataSourceInfo dsi ) throws ULjException {

        String logInfo = dsi.getDatabaseFile();
        Configuration config = dsi.getConfiguration();
        if( SqlTrace.getEnabled( dsi.getConnectionProfile() ) ) {
            SqlTrace.log( dsi.getConnectionProfile(), "connecting to database: " + logInfo );
        }

        Connection dbConn = null;
        try {
            dbConn = DatabaseManager.connect( config );
        } catch( ULjException ex ) {
            dsi.setConfiguration( null );
            throw ex;
        }

        return new ConnectionImpl( dsi, dbConn );
    }

    public static void setConnection( DataSourceInfo dsi, Connection conn )
    {
        setConnection( dsi, new ConnectionImpl( dsi, conn ) );
    }

    public static void setConnection( DataSourceInfo dsi, ConnectionImpl cw ) {

        Map<DataSourceInfo, ConnectionImpl> map = getMap( dsi );
        synchronized( map ) {
            // Any previous current connection for this data source is replaced without being
            // closed; it stays in _connCache.
            map.put( dsi, cw );
        }
        synchronized( _connCache ) {
            Vector v = _connCache.get(dsi);
            if( v == null ) {
                v = new Vector();
                _connCache.put( dsi, v );
            }
            // Prevents a duplicate cache entry when the same wrapper becomes current again, for
            // example after leaving the pool.
            if( !v.contains( cw ) )
                v.addElement( cw );
        }
    }

    public static void releaseToPool( DataSourceInfo dsi, ConnectionImpl cw ) {
        // The current entry is cleared before pushing, so getConnection never finds the same
        // wrapper both as current and in the pool.
        clearConnection( dsi );            
        getPool( dsi ).addPooled( cw );
    }

    private static final Map<DataSourceInfo,ConnectionImpl> getMap( DataSourceInfo dsi ) {

        if( dsi.getThreadLocal() ) {
            Map<DataSourceInfo,ConnectionImpl> map = _localMap.get();
            if( map == null ) {
                map = new HashMap<DataSourceInfo,ConnectionImpl>();
                _localMap.set( map );
            }
            return map;
        }
        return _globalMap;
    }

    private static ConnectionPool getPool( DataSourceInfo dsi ) {
        synchronized( _poolMap ) {
            ConnectionPool pool = _poolMap.get(dsi);
            if( pool == null ) {
                pool = new ConnectionPool();
                _poolMap.put( dsi, pool );
            }
            return pool;
        }
    }

    /**
     * Resets the latest download time within the database for the given name.
     * @param conn a database connection to use
     * @param subs the name whose last download time is reset
     * @throws ULjException if the reset fails
     */
    public static void resetLastDownloadTime( ConnectionWrapper conn, String subs )
    throws ULjException {
        // The cast relies on the wrapper's getConnection returning the UltraLiteJ Connection, as
        // ConnectionImpl does.
        Connection ulConn = (Connection)conn.getConnection();
        ulConn.resetLastDownloadTime( subs );
    }
}
