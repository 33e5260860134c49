/*
 * Holds one personalization key/value row for a user and writes it to the table named by its
 * delegate. Setters raise the inherited dirty flag only when a value really changes. bind loads a
 * row and clears both the new and dirty flags. save stamps the current synchronization user, then
 * routes to create for new rows or update for dirty ones. Create, update and delete each take a
 * write connection from the database delegate and release it in a finally block, so the delegate's
 * table name must be set before any of them runs.
 */
package com.sybase.sup.client.persistence;

import android.util.Log;

import com.sybase.afx.json.JsonValue;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

public class ClientPersonalization extends AbstractPersonalization {

    /**
     * The delegate supplies the database delegate for ids and connections and the table name used
     * in every SQL statement, so it must be non-null before _pk, save, create, update or delete is
     * called.
     */
    public ClientPersonalization(ClientPersonalizationDelegate delegate) {
        DELEGATE = delegate;
    }

    protected ClientPersonalizationDelegate DELEGATE;

    private String __user;
    /**
     * Starts as whatever JsonValue.getBoolean returns for the text "true"; a row read by bind
     * overwrites it.
     */
    private boolean __user_defined = JsonValue.getBoolean("true");
    private String __description;
    /**
     * Zero means no key has been assigned yet; _pk and create both assign one on demand.
     */
    private long __id;

    @Override
    public boolean isDirty() {
        return _isDirty;
    }

    @Override
    public void setDirty(boolean isDirty) {
        _isDirty = isDirty;
    }

    @Override
    public boolean isNew() {
        return _isNew;
    }

    /**
     * Draws a key from generateId the first time it is called while the id is still zero, so later
     * calls and create reuse that same key instead of drawing a local id.
     */
    public Long _pk() {
        if (__id == 0) {
            __id = DELEGATE.getDatabaseDelegate().generateId();
        }
        return new Long(__id);
    }

    @Override
    public String keyToString() {
        return String.valueOf(new Long(__id));
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof ClientPersonalization)) {
            return false;
        }
        ClientPersonalization other = (ClientPersonalization) that;
        if (other == null) {
            return false;
        }
        // Calling _pk here can assign ids: two fresh objects with id 0 each get a generated id,
        // and then they compare by those values.
        Long id = _pk();
        Long otherId = other._pk();
        if (id == null || otherId == null) {
            return false;
        }
        return id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // If key generation throws, this falls back to hashing the raw id, so an object whose id
        // stays 0 hashes as Long 0.
        try {
            return _pk().hashCode();
        } catch (Exception ret) {
            Log.d(ClientPersonalization.class.getName(), "hashCode", ret);
        }
        return new Long(__id).hashCode();
    }

    @Override
    public void setKey_name(String value) {
        // Marks dirty on null to non-null, non-null to null, or a changed string; setting an equal
        // value leaves the flag as it was, and no setter ever clears it.
        if (__key_name == null) {
            if (value != null) {
                _isDirty = true;
            }
        } else {
            if (value == null || !value.equals(__key_name)) {
                _isDirty = true;
            }
        }
        __key_name = value;
    }

    public String getUser() {
        return __user;
    }

    /**
     * Uses the same change test as setKey_name; save calls this with the sync user name, so a
     * stored user that differs makes the row dirty.
     */
    public void setUser(String value) {
        if (__user == null) {
            if (value != null) {
                _isDirty = true;
            }
        } else {
            if (value == null || !value.equals(__user)) {
                _isDirty = true;
            }
        }
        __user = value;
    }

    @Override
    public void setValue(String value) {
        if (__value == null) {
            if (value != null) {
                _isDirty = true;
            }
        } else {
            if (value == null || !value.equals(__value)) {
                _isDirty = true;
            }
        }
        __value = value;
    }

    @Override
    public boolean getUser_defined() {
        return __user_defined;
    }

    public void setUser_defined(boolean value) {
        // Primitive comparison, so only a real flip of the flag marks the entity dirty.
        if (__user_defined != value) {
            _isDirty = true;
        }
        __user_defined = value;
    }

    public String getDescription() {
        return __description;
    }

    public void setDescription(String value) {
        if (__description == null) {
            if (value != null) {
                _isDirty = true;
            }
        } else {
            if (value == null || !value.equals(__description)) {
                _isDirty = true;
            }
        }
        __description = value;
    }

    public long getId() {
        return __id;
    }

    public void setId(long value) {
        // update and delete locate the row by this value, so changing it changes which row they
        // target.
        if (__id != value) {
            _isDirty = true;
        }
        __id = value;
    }

    /**
     * The copyAll method copies all the data from the specified
     * ClientPersonalization.
     */
    public void copyAll(ClientPersonalization entity) {
        // copy all attributes
        this._isNew = entity._isNew;
        // Copies the new flag and every column value but leaves this object's dirty and deleted
        // flags unchanged; the id is read through getId.
        this.__key_name = entity.__key_name;
        this.__user = entity.__user;
        this.__value = entity.__value;
        this.__user_defined = entity.__user_defined;
        this.__description = entity.__description;
        this.__id = entity.getId();
    }

    /**
     * The bind method copies the field values of the passed ResultSetWrapper to the attributes of this entity instance
     * and marks it as neither new nor dirty.
     */
    protected void bind(ResultSetWrapper rs) {
        // copy the attribute values to the members of this entity
        int colNum = 1;
        // Columns are read by position starting at 1, so this order must match the select list in
        // ClientPersonalizationDelegate.findByUser: key_name, user, value, user_defined,
        // description, id.
        this.__key_name = ResultUtil.getString(rs, "key_name", colNum++);
        this.__user = ResultUtil.getString(rs, "user", colNum++);
        this.__value = ResultUtil.getNullableString(rs, "value", colNum++);
        this.__user_defined = ResultUtil.getBoolean(rs, "user_defined", colNum++);
        this.__description = ResultUtil.getNullableString(rs, "description", colNum++);
        this.__id = ResultUtil.getLong(rs, "id", colNum++);
        this._isNew = false;
        _isDirty = false;
    }

    /**
     * The save method persists the ClientPersonalization attributes to the database.
     */
    @Override
    public void save() {
        // before save, set user field to current synchronization user name.
        this.setUser(DELEGATE.getDatabaseDelegate().getSynchronizationProfile().getUserName());

        // Example: an entity loaded by bind with unchanged fields and the same user as the profile
        // is neither new nor dirty, so save issues no SQL; a new entity is always inserted
        // whatever its dirty flag.
        if (_isNew) {
            create();
        } else {
            if (_isDirty) {
                update();
            }
        }
    }

    /**
     * Binds parameters 1 to 6 in the same order as the column list of the insert built in create,
     * then runs it; the statement is closed even when binding or execution fails.
     */
    private void createBySQL(ConnectionWrapper conn, String sql, ClientPersonalization entity) throws Exception {
        ManagedStatement managedStmt = ManagedStatement.prepare(conn, sql);
        try {
            StatementWrapper ps = managedStmt.getStatement();
            int colIndex = 1;

            StatementUtil.setString(conn, ps, "key_name", colIndex++, entity.getKey_name());

            StatementUtil.setString(conn, ps, "user", colIndex++, entity.getUser());

            StatementUtil.setNullableString(conn, ps, "value", colIndex++, entity.getValue());

            StatementUtil.setBoolean(conn, ps, "user_defined", colIndex++, entity.getUser_defined());

            StatementUtil.setNullableString(conn, ps, "description", colIndex++, entity.getDescription());

            StatementUtil.setLong(conn, ps, "id", colIndex++, entity.getId());

            managedStmt.execute();
        } finally {
            if (managedStmt != null) {
                managedStmt.close();
            }
        }
    }

    /**
     * The create method persists the ClientPersonalization attributes to the database. It provisions a new keys if required, before it executes the SQL insert.
     */
    @Override
    public void create() {
        ConnectionWrapper conn = null;
        try {
            // The connection is released in the outer finally only if it was acquired, so a
            // failure to acquire leaves nothing to release.
            conn = DELEGATE.getDatabaseDelegate().acquireDBWriteConnection();
            try {
                // provision the primary key if it is not already initialized
                if (__id == 0) {
                    // Uses generateLocalId only when no key exists yet; an id already set by setId
                    // or _pk is kept.
                    __id = DELEGATE.getDatabaseDelegate().generateLocalId();
                }

                // execute the SQL insert statement
                String insertSql = String.format(
                        "insert %s (\"key_name\",\"user\",\"value\",\"user_defined\",\"description\",\"id\") values (?,?,?,?,?,?)",
                        DELEGATE.getTableName());
                createBySQL(conn, insertSql, this);

                // the entity is no longer new - it has just been created !
                _isNew = false;
                // The flags are cleared only after the insert succeeds; on failure they keep their
                // old values.
                _isDeleted = false;
                _isDirty = false;
            } catch (Exception ex) {
                // Any failure, including a PersistenceException from the insert, is rewrapped with
                // code 21012 and keeps the original as its cause.
                throw new PersistenceException(21012, ex.toString(), ex);
            }
        } finally {
            if (conn != null) {
                DELEGATE.getDatabaseDelegate().releaseDBConnection();
            }
        }
    }

    /**
     * The delete method removes the attributes of this ClientPersonalization from the database.
     */
    @Override
    public void delete() {
        ConnectionWrapper conn = null;
        ManagedStatement deleteStmt = null;
        try {
            conn = DELEGATE.getDatabaseDelegate().acquireDBWriteConnection();
            try {
                // execute the SQL delete statement for this entity
                String deleteSql = String.format("delete %s where \"id\"=?", DELEGATE.getTableName());

                deleteStmt = ManagedStatement.prepare(conn, deleteSql);
                StatementWrapper ps = deleteStmt.getStatement();
                // The id is the only parameter, so every row with this id is removed; the column
                // values held in memory stay intact.
                StatementUtil.setLong(conn, ps, "id", 1, getId());
                deleteStmt.execute();

                // the entity is no longer new, and it has been deleted
                _isNew = false;
                _isDeleted = true;
            } catch (PersistenceException ex) {
                throw ex;
            }
        } finally {
            if (deleteStmt != null) {
                deleteStmt.close();
            }
            if (conn != null) {
                DELEGATE.getDatabaseDelegate().releaseDBConnection();
            }
        }
    }

    /**
     * The update method persists the ClientPersonalization attributes to the database.
     */
    @Override
    public void update() {

        ConnectionWrapper conn = null;
        ManagedStatement updateStmt = null;
        try {
            conn = DELEGATE.getDatabaseDelegate().acquireDBWriteConnection();
            try {
                // execute the SQL update statement for this entity
                String updateSql = String
                        .format("update %s set \"key_name\"=?,\"user\"=?,\"value\"=?,\"user_defined\"=?,\"description\"=? where \"id\"=?",
                                DELEGATE.getTableName());

                updateStmt = ManagedStatement.prepare(conn, updateSql);
                StatementWrapper ps = updateStmt.getStatement();

                // The index is pre-incremented from 0, giving 1 to 5 for the set columns and 6 for
                // the id in the where clause, matching the placeholders in updateSql.
                int updateIdx = 0;

                StatementUtil.setString(conn, ps, "key_name", ++updateIdx, getKey_name());

                StatementUtil.setString(conn, ps, "user", ++updateIdx, getUser());

                StatementUtil.setNullableString(conn, ps, "value", ++updateIdx, getValue());

                StatementUtil.setBoolean(conn, ps, "user_defined", ++updateIdx, getUser_defined());

                StatementUtil.setNullableString(conn, ps, "description", ++updateIdx, getDescription());

                StatementUtil.setLong(conn, ps, "id", ++updateIdx, getId());

                updateStmt.execute();

                // it is no longer a new or a dirty or deleted entity
                _isNew = false;
                // The flags are cleared only after execute returns; a failure leaves the entity
                // dirty, so a later save runs the update again.
                _isDirty = false;
                _isDeleted = false;

            } catch (PersistenceException ex) {
                throw ex;
            }
        } finally {
            if (updateStmt != null) {
                updateStmt.close();
            }
            if (conn != null) {
                DELEGATE.getDatabaseDelegate().releaseDBConnection();
            }
        }
    }
}
