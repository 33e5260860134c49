/*
 * Wraps one UltraLiteJ connection for the persistence layer, together with a reference-counted
 * transaction, two pool flags and an optional read-write lock. Queries go through prepareQuery,
 * which turns skip/take paging into a "top N start at M" clause inserted after SELECT, then
 * prepares the SQL on the underlying connection and wraps it in a StatementWrapperImpl. autoCommit
 * and autoRollback act only while no transaction object exists on this connection. setCurrent and
 * releaseToPool hand this wrapper to ConnectionUtil, which records it as the data source's current
 * connection or returns it to the shared pool.
 */
package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.util.ReadWriteLock;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.StatementWrapper;

public class ConnectionImpl extends ConnectionWrapper {

    /**
     * Upper bound for paging: skip is clamped below it, and a take at or above it is treated as
     * "no limit".
     */
    public static final int MAX_LIMIT_SIZE = 999999;

    DataSourceInfo dsInfo;

    Connection dbConn;

    /**
     * Created by the first beginTransaction and reused by later calls; nothing in this class sets
     * it back to null, so once it exists autoCommit and autoRollback no longer commit or roll
     * back.
     */
    TransactionImpl myTran;

    private ReadWriteLock lockManager;

    /**
     * Written directly by ConnectionProvider, which sets it false while the connection is handed
     * out and true again on release.
     */
    boolean available;

    /**
     * Set true by ConnectionProvider for connections it creates; releaseToPool rejects such
     * connections with error 21041.
     */
    boolean allocatedFromNewPool;

    public ConnectionImpl( DataSourceInfo dsInfo, Connection dbConn ) {
        this.dsInfo = dsInfo;
        this.dbConn = dbConn;
    }

    void setLockManager( ReadWriteLock lockManager ) {
        this.lockManager = lockManager;
    }

    /**
     * Does nothing when no lock manager was assigned through setLockManager.
     */
    void releaseConnection() { 
        if(lockManager != null) {
            lockManager.releaseLock();
        }
    }

    @Override
    public void close() {
        // A second close is harmless, because the first one nulls dbConn and later calls return
        // here at once.
        if( dbConn == null )
            return;
        try {
            dbConn.release();
            dbConn = null;
        } catch( ULjException ex ) { 
            throw new PersistenceException( 21012, ex ); 
        }
    }

    @Override
    public LocalTransaction beginTransaction() { 
        if( SqlTrace.getEnabled( getConnectionProfile() ) ) {
            SqlTrace.log( getConnectionProfile(), "begin transaction" );
        }

        // Nested calls share one TransactionImpl and only raise its reference count, rather than
        // opening a second transaction.
        if( myTran != null )
            myTran.incrementRefCount();
        else
            myTran = new TransactionImpl( this );

        return myTran;
    }

    @Override
    public boolean inTransaction() {
        // A transaction object whose reference count has dropped to zero no longer counts as
        // active.
        if( myTran != null && myTran.getRefCount() != 0 )
            return true;
        return false;
    }

    public boolean isAvailable() {
        return available;
    }

    @Override
    public Object getConnection() { 
        return dbConn; 
    }

    @Override
    public void setCurrent() { 
        ConnectionUtil.setConnection( dsInfo, this ); 
    }

    @Override
    public void releaseToPool() { 
        // Connections made by ConnectionProvider must not enter ConnectionUtil's pool, so they
        // fail here instead of being pooled.
        if( allocatedFromNewPool ) {
            throw new PersistenceException( 21041,
                    "Runtime Error: Incompatible generated codes. Please regenerate your code with updated tool." );
        }            
        ConnectionUtil.releaseToPool( dsInfo, this );
    }

    @Override
    public void stopSynchronizationDelete() { }

    @Override
    public void startSynchronizationDelete() { }

    /**
     * DynamicQuery first builds the SQL text, the statement is then prepared with the query's
     * skip/take, and only afterward does the same DynamicQuery bind its values into the prepared
     * statement, so the order of these steps is fixed.
     */
    public StatementWrapper prepareQuery( Query q, boolean prepare ) {
        DynamicQuery dq = new DynamicQuery();

        String sql = dq.getDynamicQueryText( q );
        StatementWrapper ps = prepareQuery( sql, q.getSkip(), q.getTake(), prepare );

        dq.setStatementValue( ps );

        return ps;
    }

    public StatementWrapper prepareQuery( String sql, int skip, int take, boolean prepare  ) {
        StatementWrapperImpl ps;

        if( SqlTrace.getEnabled( getConnectionProfile() ) ) {
            SqlTrace.log( getConnectionProfile(), sql );
        }

        // Clamps skip into the range 0 to 999998.
        if( skip < 0 )
            skip = 0;
        else if( skip >= MAX_LIMIT_SIZE )
            skip = MAX_LIMIT_SIZE - 1;

        // A take of zero or less, or one at the limit, means "no limit". With skip 0 it becomes 0,
        // so no paging clause is added. With skip 10 it becomes 999999, so "start at" still
        // applies while the row count stays effectively unlimited.
        if( take <= 0 || take >= MAX_LIMIT_SIZE ) {
            if( skip == 0 )
                take = 0;
            else
                take = MAX_LIMIT_SIZE;
        }

        // Without paging, the prepare flag chooses between dynamicStatement and prepareStatement.
        // Both prepare the SQL on dbConn and wrap the result.
        if( skip <= 0 && take <= 0 ) {
            if( prepare )
                ps = (StatementWrapperImpl)dynamicStatement( sql );
            else
                ps = (StatementWrapperImpl)prepareStatement( sql );
        } else {
            // "start at" is 1-based: skip 10 with take 5 gives "top 5 start at 11 ".
            String skipTake = "top " + take + " start at " + (skip+1) + " ";
            sql = sql.trim();
            String ls = sql.toLowerCase();

            // The lowercase copy is used only for matching, so the original case of the rest of
            // the statement is kept. The distinct prefix is 17 characters, with two spaces after
            // select. Example: "select a from t" with skip 10 and take 5 becomes "select top 5
            // start at 11 a from t".
            if( ls.startsWith( "select  distinct " ) ) {
                sql = "select distinct " + skipTake + sql.substring( 17 );
                ps = (StatementWrapperImpl)dynamicStatement( sql );
            } else if( ls.startsWith( "select " ) ) {
                sql = "select " + skipTake + sql.substring( 7 );
                ps = (StatementWrapperImpl)dynamicStatement( sql );
            } else {
                // Statements that do not begin with select cannot be paged and are rejected with
                // error 21113.
                throw new PersistenceException( 21113,
                                                "cannot add skip/take clause (" + skipTake + ") to statement: " + sql,
                                                new Object[] {skipTake, sql} );
            }
        }

        return ps;
    }

    public void autoCommit() {
        if( myTran == null ) {
            try {
                dbConn.commit();
            } catch( ULjException ex ) { 
                throw new PersistenceException( 21012, ex ); 
            }
        }
    }

    public void autoRollback() {
        if( myTran == null ) {
            try {
                dbConn.rollback();
            } catch( ULjException ex ) { 
                throw new PersistenceException( 21012, ex ); 
            }
        }
    }

    private StatementWrapper dynamicStatement( String sql ) {
        if( SqlTrace.getEnabled( getConnectionProfile() ) ) {
            SqlTrace.log( getConnectionProfile(), sql );
        }
        try {
            PreparedStatement ps = dbConn.prepareStatement( sql );
            // A null statement from the driver is reported as error 21114 instead of failing
            // later.
            if( ps == null ) {
                throw new PersistenceException( 21114, 
                                                "UltraLiteJ BUG: Connection.prepareStatement returned null" );
            }
            return new StatementWrapperImpl( this, ps );
        } catch( ULjException ex ) {
            throw new PersistenceException( 21012, ex );
        }
    }

    public StatementWrapper prepareStatement( String sql ) {
        if( SqlTrace.getEnabled( getConnectionProfile() ) ) {
            SqlTrace.log( getConnectionProfile(), sql );
        }
        try {
            PreparedStatement ps = dbConn.prepareStatement( sql );
            if( ps == null ) {
                throw new PersistenceException( 21114, 
                                                "UltraLiteJ BUG: Connection.prepareStatement returned null" );
            }
            return new StatementWrapperImpl( this, ps );
        } catch( ULjException ex ) {
            throw new PersistenceException( 21012, ex );
        }
    }

    @Override
    public ConnectionProfile getConnectionProfile() {
        return dsInfo.getConnectionProfile();
    }
}
