/*
 * Reads and writes rows of the personalization_key_values table for ServerPersonalization
 * entities. Each call takes a connection from the DatabaseDelegate and gives it back in a finally
 * block after closing its statement. findAll takes the user and domain from the synchronization
 * profile and the package from the full package name, then binds each matching row into a new
 * entity tied to this delegate. create, update and delete use the four name columns as the row
 * key, and they reset the entity's new, dirty and deleted flags only after the statement runs.
 * submitPending and refresh do nothing here.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

public class ServerPersonalizationDelegate {

    protected DatabaseDelegate databaseDelegate;

    protected ServerPersonalizationDelegate(DatabaseDelegate databaseDelegate) {
        this.databaseDelegate = databaseDelegate;
    }

    public DatabaseDelegate getDatabaseDelegate() {
        return databaseDelegate;
    }
    
    /**
     * Binds parameters as package, user, domain to match the where clause of getFindAllValueSQL,
     * which differs from the order of this method's arguments. skip and take go to
     * ManagedQuery.prepare to page the result. The query is closed before the connection is
     * released.
     */
    private GenericList<ServerPersonalization> findAllValues(String user_name, String package_name, String domain_name, int skip, int take) {
        ConnectionWrapper _conn = null;
        ManagedQuery query = null;
        try {
            _conn = databaseDelegate.acquireDBReadConnection();
            GenericList<ServerPersonalization> result = new GenericList<ServerPersonalization>();
            try {
                String selectSQL = getFindAllValueSQL();
                query = ManagedQuery.prepare(_conn, selectSQL, skip, take);
                StatementWrapper statement = query.getStatement();
                StatementUtil.setString(_conn, statement, "package_name", 1, package_name);
                StatementUtil.setString(_conn, statement, "user_name", 2, user_name);
                StatementUtil.setString(_conn, statement, "domain_name", 3, domain_name);
                ResultSetWrapper rs = query.execute();
                int count = 0;
                while (ResultUtil.next(rs)) {
                    ServerPersonalization entity = new ServerPersonalization(this);
                    entity.bind(rs);
                    count++;
                    result.add(entity);
                }
                selectSQL = null;
                return result;
            } catch (PersistenceException ex) {
                throw ex;
            }
        } finally {
            if (query != null) {
                query.close();
            }
            if (_conn != null) {
                databaseDelegate.releaseDBConnection();
            }
        }

    }
    
    /**
     * The select column order must match the indexes 1 to 7 that bind reads, so changing one means
     * changing the other.
     */
    protected String getFindAllValueSQL() {
        return "select x.\"value\",x.\"user_defined\",x.\"package_script_version\",x.\"key_name\",x.\"user_name\",x.\"package_name\",x.\"domain_name\" from \"personalization_key_values\" x where x.\"package_name\"= ? and x.\"user_name\"= ? and x.\"domain_name\" = ?";
    }
    /**
     * Only value is read as nullable. The flags are cleared last because the setters above mark
     * the entity dirty whenever a column differs from the field's previous value, which always
     * happens when binding into a new entity whose strings are null.
     */
    protected void bind(ResultSetWrapper rs, ServerPersonalization sp) {
        sp.setValue(ResultUtil.getNullableString(rs,"value",1));
        sp.setUser_defined(ResultUtil.getBoolean(rs,"user_defined",2));
        sp.setPackage_script_version(ResultUtil.getString(rs,"package_script_version",3));
        sp.setKey_name(ResultUtil.getString(rs,"key_name",4));
        sp.setUser_name(ResultUtil.getString(rs,"user_name",5));
        sp.setPackage_name(ResultUtil.getString(rs,"package_name",6));
        sp.setDomain_name(ResultUtil.getString(rs,"domain_name",7));
        sp._isNew = false;
        sp._isDirty = false;
    }
    
    /**
     * Copies through the setters, so toEntity becomes dirty for each field that differs from
     * fromEntity. Pending state and original state are not copied.
     */
    protected void copyAll(ServerPersonalization fromEntity, ServerPersonalization toEntity) {
        toEntity.setIsNew(fromEntity.isNew());
        toEntity.setValue(fromEntity.getValue());
        toEntity.setUser_defined(fromEntity.getUser_defined());
        toEntity.setPackage_script_version(fromEntity.getPackage_script_version());
        toEntity.setKey_name(fromEntity.getKey_name());
        toEntity.setUser_name(fromEntity.getUser_name());
        toEntity.setPackage_name(fromEntity.getPackage_name());
        toEntity.setDomain_name(fromEntity.getDomain_name());
    }

    /**
     * Any failure, including a PersistenceException, is wrapped in a new PersistenceException with
     * code 21012 and the cause's text. The flags are reset only after the insert succeeds.
     */
    protected void create(ServerPersonalization sp) {
        ConnectionWrapper _conn = null;
        try {
            _conn = getDatabaseDelegate().acquireDBWriteConnection();
            createBySQL(_conn,"insert personalization_key_values (\"value\",\"user_defined\",\"package_script_version\",\"key_name\",\"user_name\",\"package_name\",\"domain_name\") values (?,?,?,?,?,?,?)",sp);
            sp._isNew = false;
            sp._isDeleted = false;
            sp._isDirty = false;
        } catch (Exception ex) {
            throw new PersistenceException(21012, ex.toString(), ex);
        } finally {
            if (_conn != null) {
                getDatabaseDelegate().releaseDBConnection();
            }
        }

    }
    
    /**
     * Parameters follow the SQL: the three updated columns first, then the four key columns, with
     * ++updateIdx giving 1 through 7. Under MBS sync the entity is then marked pending, which
     * makes i_getOriginalState fetch its stored original through the MBS delegate.
     */
    protected void update(ServerPersonalization sp) {
        ConnectionWrapper _conn = null;
        ManagedStatement managedStatement = null;
        try {
            _conn = getDatabaseDelegate().acquireDBWriteConnection();
            managedStatement = ManagedStatement.prepare(_conn,"update personalization_key_values set \"value\"=?,\"user_defined\"=?,\"package_script_version\"=? where \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=?");
            StatementWrapper ps = managedStatement.getStatement();
            int updateIdx=0;
            StatementUtil.setNullableString(_conn, ps, "value", ++updateIdx, sp.getValue());
            StatementUtil.setBoolean(_conn, ps, "user_defined", ++updateIdx, sp.getUser_defined());
            StatementUtil.setString(_conn, ps, "package_script_version", ++updateIdx, sp.getPackage_script_version());
            StatementUtil.setString(_conn, ps, "key_name", ++updateIdx, sp.getKey_name());
            StatementUtil.setString(_conn, ps, "user_name", ++updateIdx, sp.getUser_name());
            StatementUtil.setString(_conn, ps, "package_name", ++updateIdx, sp.getPackage_name());
            StatementUtil.setString(_conn, ps, "domain_name", ++updateIdx, sp.getDomain_name());
            managedStatement.execute();
            sp._isNew = false;
            sp._isDirty = false;
            sp._isDeleted = false;
            if (ContextRepository.getInstance().getSyncType() == ContextRepository.SyncType.MBS){
                sp.setPending(true);
            }
        } catch (PersistenceException ex) {
            throw ex;
        } finally {
            if (managedStatement != null) {
                managedStatement.close();
            }
            if (_conn != null) {
                getDatabaseDelegate().releaseDBConnection();
            }
        }

    }
    
    /**
     * The entity is flagged deleted only after the statement runs, so an exception leaves its
     * flags as they were. The dirty flag is not changed.
     */
    protected void delete(ServerPersonalization sp) {
        ConnectionWrapper _conn = null;
        ManagedStatement deleteStatement = null;
        try {
            _conn = getDatabaseDelegate().acquireDBWriteConnection();
            deleteStatement = ManagedStatement.prepare(_conn,"delete personalization_key_values where \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=?");
            StatementWrapper ps = deleteStatement.getStatement();
            StatementUtil.setString(_conn, ps, "key_name", 1, sp.getKey_name());
            StatementUtil.setString(_conn, ps, "user_name", 2, sp.getUser_name());
            StatementUtil.setString(_conn, ps, "package_name", 3, sp.getPackage_name());
            StatementUtil.setString(_conn, ps, "domain_name", 4, sp.getDomain_name());
            deleteStatement.execute();
            sp._isNew = false;
            sp._isDeleted = true;
        } catch (PersistenceException ex) {
            throw ex;
        } finally {
            if (deleteStatement != null) {
                deleteStatement.close();
            }
            if (_conn != null) {
                getDatabaseDelegate().releaseDBConnection();
            }
        }
        
    }
    
    /**
     * The caller owns the connection, so only the statement is closed here. The seven values are
     * bound in the column order of the insert statement built in create.
     */
    private void createBySQL(ConnectionWrapper _conn,String sql,ServerPersonalization object) throws Exception {
        ManagedStatement managedStatement = ManagedStatement.prepare(_conn, sql);
        try {
            StatementWrapper ps = managedStatement.getStatement();
            StatementUtil.setNullableString(_conn, ps, "value", 1, object.getValue());
            StatementUtil.setBoolean(_conn, ps, "user_defined", 2, object.getUser_defined());
            StatementUtil.setString(_conn, ps, "package_script_version", 3, object.getPackage_script_version());
            StatementUtil.setString(_conn, ps, "key_name", 4, object.getKey_name());
            StatementUtil.setString(_conn, ps, "user_name", 5, object.getUser_name());
            StatementUtil.setString(_conn, ps, "package_name", 6, object.getPackage_name());
            StatementUtil.setString(_conn, ps, "domain_name", 7, object.getDomain_name());
            managedStatement.execute();
        } finally {
            if (managedStatement != null) {
                managedStatement.close();
            }
        }
    }
    
    protected void submitPending(ServerPersonalization entity) {}
    
    protected void refresh(ServerPersonalization sp) {}
    
    /**
     * Reads from the first row with a page size of 999999, so at most that many rows are returned.
     */
    private GenericList<ServerPersonalization> findAllValues(String user_name, String package_name, String domain_name) {
        return findAllValues(user_name, package_name, domain_name, 0, 999999);
    }

    /**
     * Returns a list that may be empty when no row matches the current user, full package name and
     * domain.
     */
    public GenericList<ServerPersonalization> findAll() {
        ConnectionProfile cp = databaseDelegate.getSynchronizationProfile();
        return findAllValues(cp.getUserName(), databaseDelegate.getFullPackageName(),cp.getDomainName());
    }
}
