/*
 * Reads personalization rows for one user from a configurable table and turns each row into a
 * ClientPersonalization that shares this delegate. Each entity therefore gets the same database
 * delegate and table name for later saves. setTableName must be called before any query or entity
 * write, since every SQL statement is built from that name.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

public class ClientPersonalizationDelegate {
    protected String tableName;
    private DatabaseDelegate databaseDelegate;
    
    public ClientPersonalizationDelegate(DatabaseDelegate databaseDelegate) {
        this.databaseDelegate = databaseDelegate;
    }

    public DatabaseDelegate getDatabaseDelegate() {
        return databaseDelegate;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public Object getTableName() {
        return tableName;
    }

    public GenericList<ClientPersonalization> findByUser(String user, int skip, int take) {
        ConnectionWrapper conn = null;
        ManagedQuery managedQuery = null;
        try {
            conn = getDatabaseDelegate().acquireDBReadConnection();
            GenericList<ClientPersonalization> result = new GenericList<ClientPersonalization>();
            try {
                String _selectSQL = String.format(" p.\"key_name\",p.\"user\",p.\"value\",p.\"user_defined\",p.\"description\",p.\"id\" from \"%s\" p where p.\"user\" = ?",tableName);
                _selectSQL = "select " + _selectSQL;
    
                // skip and take go to ManagedQuery.prepare to page the results; the single
                // placeholder is the user filter.
                managedQuery = ManagedQuery.prepare(conn, _selectSQL, skip, take);
                StatementWrapper ps = managedQuery.getStatement();
                StatementUtil.setString(conn, ps, "user", 1, user);
    
                ResultSetWrapper rs = managedQuery.execute();
                int count = 0;
                while (ResultUtil.next(rs)) {
                    // Each row becomes a fresh entity bound by column position, so the select list
                    // order here must match bind.
                    ClientPersonalization entity = new ClientPersonalization(this);

                    // bind all attribute data
                    entity.bind(rs);
                    count++;
                    result.add(entity);
                }
                
                _selectSQL = null;
                return result;
            } catch (PersistenceException ex) {
                throw ex;
            }
        } finally {
            if (managedQuery != null) {
                managedQuery.close();
            }
            if (conn != null) {
                getDatabaseDelegate().releaseDBConnection();
            }
        }
    }
    
    public GenericList<ClientPersonalization> findByUser(String user) {
        // Passes a take of 999999 as the page size, so at most that many rows come back.
        return findByUser(user, 0, 999999);

    }
    
    public GenericList<ClientPersonalization> findAll() {
        // Limits the results to the current synchronization profile's user name rather than every
        // row in the table.
        return findByUser(databaseDelegate.getSynchronizationProfile().getUserName());
    }

}
