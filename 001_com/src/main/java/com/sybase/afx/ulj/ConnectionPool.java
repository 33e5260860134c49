/*
 * Keeps idle connections for one data source as a synchronized last-in, first-out stack. getPooled
 * removes and returns the most recently added connection, or null when the pool is empty;
 * addPooled pushes one. Both log through SqlTrace when tracing is enabled for the connection's
 * profile.
 */
package com.sybase.afx.ulj;

import java.util.ArrayList;

public class ConnectionPool extends ArrayList<ConnectionImpl> {

    public synchronized ConnectionImpl getPooled() {
        int n = size();
        if( n == 0 )
            return null;
        
        ConnectionImpl item = get(n-1);
        if( SqlTrace.getEnabled( item.getConnectionProfile() ) ) {
            SqlTrace.log( item.getConnectionProfile(), "acquired connection from pool" );
        }

        return remove( n - 1 ); 
    }

    public synchronized void addPooled( ConnectionImpl conn ) {
        if( SqlTrace.getEnabled( conn.getConnectionProfile() ) ) {
            SqlTrace.log( conn.getConnectionProfile(), "released connection to pool" );
        }
        add( conn );
    }
}
