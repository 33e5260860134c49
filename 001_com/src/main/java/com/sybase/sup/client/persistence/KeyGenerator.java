/*
 * Keeps blocks of numeric ids in a database table, one row per remote id and batch id pair, and
 * hands them out one at a time. Each instance mirrors one row. Setters mark it dirty when a value
 * changes, save() inserts a new instance or updates a dirty one, and find, findAll, load and
 * refresh rebuild instances through bind(). generateId() walks the rows in first_id order and
 * takes the next free id from the first row whose range is not used up. initSync() seeds two
 * placeholder rows into an empty table and reports whether fresh ranges are needed. Every database
 * method borrows a connection from the shared DatabaseDelegate and releases it in a finally block,
 * and a JSON form carries the new, dirty or deleted state as an _op letter.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.LogRecord;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.persistence.SynchronizeRequiredException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyGenerator {

    /**
     * Supplies and takes back database connections. When this is null, delete, update and findAll
     * fall back to the delegate of the generator registered in kgMap under PKG, as happens for
     * instances built by fromJSON through the empty constructor.
     */
    protected DatabaseDelegate DB_DELEGATE;
    /**
     * Spliced as-is into every SQL statement this class builds, with no quoting added.
     */
    protected String TABLE_NAME;
    /**
     * In the shown code this is only passed on to each instance built by _find, findAll, merge and
     * initSync.
     */
    protected long BATCH_SIZE;
    /**
     * Key into kgMap, used to recover a missing DB_DELEGATE.
     */
    protected String PKG;

    /**
     * Reads the map under the class lock and returns null when nothing is stored under p.
     */
    public static KeyGenerator getInstance(String p) {
        KeyGenerator _bean = null;
        synchronized (KeyGenerator.class) {
            _bean = kgMap.get(p);
        }
        return _bean;
    }

    /**
     * Every instance built from the database goes through this constructor, so loaded rows share
     * this instance's delegate, table name and batch size.
     */
    protected KeyGenerator(DatabaseDelegate db, String tbName, long bsize) {
        DB_DELEGATE = db;
        TABLE_NAME = tbName;
        BATCH_SIZE = bsize;
        _init();
    }

    // empty constructor
    public KeyGenerator() {
        _init();
    }

    /**
     * Empty hook run by both constructors; a subclass can override it to set defaults.
     */
    protected void _init() {
    }

    /**
     * While true, no row exists yet and save() inserts. bind, create, update and delete clear it.
     */
    protected boolean _isNew = true;

    /**
     * Set by the setters when a value actually changes; save() only updates a persisted instance
     * when this is true.
     */
    protected boolean _isDirty = false;

    /**
     * Set only by delete() and by JSON whose _op is 'D'.
     */
    protected boolean _isDeleted = false;

    public boolean isDirty() {
        return _isDirty;
    }

    public void setDirty(boolean dirty) {
        this._isDirty = dirty;
    }

    public boolean isDeleted() {
        return _isDeleted;
    }

    /**
     * Shared by all instances; set by registerCallbackHandler or lazily by getCallbackHandler.
     */
    private static CallbackHandler _callbackHandler;

    public boolean isNew() {
        return _isNew;
    }

    // extract primary key from object
    public KeyGeneratorPK _pk() {
        // Built fresh from the current remote id and batch id on each call, so changing either
        // setter changes which row find, update and delete address.
        KeyGeneratorPK _key = new KeyGeneratorPK();
        _key.setRemoteId(getRemoteId());
        _key.setBatchId(getBatchId());
        return _key;
    }

    // convert primary key to string format
    public String keyToString() {
        return KeyGeneratorPK.toJSON(_pk()).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the two key columns, so two instances for the same row compare
        // equal even when their id ranges differ.
        if (!(obj instanceof KeyGenerator)) {
            return false;
        }
        KeyGenerator _kb = (KeyGenerator) obj;
        if (_kb == null) {
            return false;
        }
        KeyGeneratorPK _kpk = _pk();
        KeyGeneratorPK _okpk = _kb._pk();
        if (_kpk == null || _okpk == null) {
            return false;
        }
        return _kpk.equals(_okpk);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal keys give equal hashes through KeyGeneratorPK.hashCode.
        return _pk().hashCode();
    }

    private long __firstId;

    /**
     * get the First Id of the entity (start id for the list)
     */
    public long getFirstId() {
        return __firstId;
    }

    /**
     * set the First Id of the entity (start id for the list)
     */
    public void setFirstId(long l) {
        // Each long setter marks the instance dirty only when the value really changes; setting
        // the same value leaves _isDirty as it was, and no setter ever clears it.
        if (__firstId != l)
            _isDirty = true;
        __firstId = l;
    }

    private long __lastId;

    /**
     * Last Id for the list
     */
    public long getLastId() {
        return __lastId;
    }

    /**
     * Last Id for the list
     */
    public void setLastId(long l) {
        if (__lastId != l)
            _isDirty = true;
        __lastId = l;
    }

    private long __nextId;

    /**
     * Id could be generated
     */
    public long getNextId() {
        return __nextId;
    }

    /**
     * Id could be generated
     */
    public void setNextId(long l) {
        if (__nextId != l)
            _isDirty = true;
        __nextId = l;
    }

    private String __remoteId;

    public String getRemoteId() {
        return __remoteId;
    }

    public void setRemoteId(String s) {
        // Dirty when exactly one of the old and new values is null, or when the new one is
        // non-null and differs. For example, null to "." sets the flag, "." to "." does not, and
        // "." to null does through the XOR.
        if (__remoteId == null ^ s == null
                || (s != null && !s.equals(__remoteId)))
            _isDirty = true;
        __remoteId = s;
    }

    private long __batchId;

    public long getBatchId() {
        return __batchId;
    }

    public void setBatchId(long l) {
        if (__batchId != l)
            _isDirty = true;
        __batchId = l;
    }

    public void copyAll(KeyGenerator __entity) {
        // Copies the five column values and _isNew, but not _isDirty, _isDeleted or the delegate,
        // table and batch settings.
        this._isNew = __entity._isNew;
        this.__firstId = __entity.__firstId;
        this.__lastId = __entity.__lastId;
        this.__nextId = __entity.__nextId;
        this.__remoteId = __entity.__remoteId;
        this.__batchId = __entity.__batchId;
    }

    /**
     * Registers the handler that handles load and store callbacks to the
     * BusinessObjectEntity.
     * 
     * @param handler
     *            the CallbackHandler
     * @see CallbackHandler
     */
    public static void registerCallbackHandler(CallbackHandler handler) {
        _callbackHandler = handler;
    }

    /**
     * Returns the registered callback handler, registering a default one if
     * none has been set.
     * 
     * @return the CallbackHandler
     */
    public static CallbackHandler getCallbackHandler() {
        // Installs a DefaultCallbackHandler the first time one is requested without a prior
        // registration.
        if (_callbackHandler == null) {
            registerCallbackHandler(new DefaultCallbackHandler());
        }
        return _callbackHandler;
    }

    /**
     * Refresh this Entity with the data in the database
     */
    public void refresh() {
        // Only persisted instances are reread, and load throws ObjectNotFoundException if the row
        // has gone. copyAll brings over the loaded copy's _isNew, then both flags are reset so the
        // refreshed instance counts as clean.
        if (!_isNew) {
            KeyGenerator ent = load(_pk());
            copyAll(ent);
            _isNew = false;
            _isDirty = false;
        }
    }

    private KeyGenerator _find(KeyGeneratorPK id, String _selectSQL,
            boolean forUpdate, boolean wait) {
        ConnectionWrapper _conn = null;
        try {
            _conn = DB_DELEGATE.acquireDBReadConnection();
            KeyGenerator _rt = null;
            ManagedQuery _m_ps;
            _m_ps = ManagedQuery.prepare(_conn, _selectSQL);
            StatementWrapper ps = _m_ps.getStatement();
            // remoteId fills the first placeholder and batchId the second, in the order of the
            // where clause built by find.
            StatementUtil
                    .setString(_conn, ps, "remoteId", 1, id.getRemoteId());

            StatementUtil.setLong(_conn, ps, "batchId", 2, id.getBatchId());

            ResultSetWrapper _rs = ps.executeQuery();

            int c = 0;
            // If several rows match, each one overwrites _rt, so the last row wins; with no match,
            // null is returned.
            while (ResultUtil.next(_rs)) {
                c++;
                _rt = new KeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
                _rt.bind(_rs);
            }
            _m_ps.close();
            return _rt;
        } catch (PersistenceException ex) {
            throw ex;
        } finally {
            // The connection is released only if it was actually acquired.
            if (_conn != null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }

    /**
     * Find the associated entity instance by primary key. If it can't be found,
     * null will be returned.
     * 
     * @param id
     *            entity primary key instance
     * @return entity
     */
    public KeyGenerator find(KeyGeneratorPK id) {
        // Holding the delegate's lock makes finds through the same delegate run one at a time.
        synchronized (DB_DELEGATE) {
            // The column order here must match bind's positions 1 to 5.
            String _selectSQL = "select " + "\"first_id\",\"last_id\","
                    + "\"next_id\",\"remote_id\"," + "\"batch_id\"" + " from "
                    + TABLE_NAME + " where " + "\"remote_id\"=? and "
                    + "\"batch_id\"=?";

            return _find(id, _selectSQL, false, false);
        }
    }

    /**
     * Populate this entity from the current row of the ResultSet
     */
    protected void bind(ResultSetWrapper rs) {
        // read first_id from table
        this.__firstId = ResultUtil.getLong(rs, "firstId", 1);

        // read last_id from table
        this.__lastId = ResultUtil.getLong(rs, "lastId", 2);

        // read next_id from table
        this.__nextId = ResultUtil.getLong(rs, "nextId", 3);

        // read remote_id from table
        this.__remoteId = ResultUtil.getString(rs, "remoteId", 4);

        // read batch_id from table
        this.__batchId = ResultUtil.getLong(rs, "batchId", 5);

        // A row just read matches the database, so it is neither new nor dirty.
        _isNew = false;
        _isDirty = false;
    }

    /*
     * @param id entity primary key instance
     * @return entity
     */
    public KeyGenerator load(KeyGeneratorPK id) {
        // Unlike find, a missing row is an error, reported with code 22400.
        KeyGenerator _ent = find(id);
        if (_ent == null) {
            throw new ObjectNotFoundException(22400);
        }
        return _ent;
    }

    /**
     * Save the entity to dbtable. A new entity is created, a dirty one is
     * updated.
     */
    public void save() {
        // A clean persisted instance writes nothing.
        if (_isNew) {
            create();
        } else if (_isDirty) {
            update();
        }
    }

    /**
     * merge the buffer entity into the table entity.
     * 
     * @param entity
     * @return the merged entity.
     */
    public KeyGenerator merge(KeyGenerator entity) {
        // The lookup decides between insert and update. copyAll also copies the argument's _isNew,
        // so the flag is set again afterwards from whether the row was found, and _isDirty is
        // forced so save() writes even when the argument was clean.
        KeyGenerator ent = find(entity._pk());
        boolean isNewRow = (ent == null);
        if (ent == null) {
            ent = new KeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
        }
        ent.copyAll(entity);
        ent._isNew = isNewRow;
        ent._isDirty = true;
        ent.save();
        return ent;
    }

    // add parameters to the create SQL statement
    private void createBySQL(ConnectionWrapper _conn, String _insertSQL,
            KeyGenerator __theObject) throws Exception {
        // Placeholder indices 1 to 5 follow the column list in create's insert statement.
        ManagedStatement _m_ps = ManagedStatement.prepare(_conn, _insertSQL);
        StatementWrapper ps = _m_ps.getStatement();
        StatementUtil.setLong(_conn, ps, "firstId", 1, __theObject
                .getFirstId());

        StatementUtil
                .setLong(_conn, ps, "lastId", 2, __theObject.getLastId());

        StatementUtil
                .setLong(_conn, ps, "nextId", 3, __theObject.getNextId());

        StatementUtil.setString(_conn, ps, "remoteId", 4, __theObject
                .getRemoteId());

        StatementUtil
                .setLong(_conn, ps, "batchId", 5, __theObject.getBatchId());

        _m_ps.execute();
        _m_ps.close();
    }

    /**
     * add to database table
     */
    public void create() {
        ConnectionWrapper _conn = null;
        try {
            _conn = DB_DELEGATE.acquireDBWriteConnection();
            String _insertSQL = "insert " + TABLE_NAME
                    + " (\"first_id\",\"last_id\",\"next_id\","
                    + "\"remote_id\",\"batch_id\") values "
                    + "(?,?,?,?,?)";

            createBySQL(_conn, _insertSQL, this);

            _isNew = false;
            _isDeleted = false;
            _isDirty = false;

        } catch (Exception ex) {
            // Any failure is wrapped as a PersistenceException with code 21012; the flags above
            // are cleared only after the insert has run.
            throw new PersistenceException(21012, ex.toString(), ex);
        } finally {
            if (_conn != null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }

    /**
     * delete _ent from the database
     */
    public void delete() {
        if (DB_DELEGATE == null) {
            // recover it
            DB_DELEGATE = KeyGenerator.getInstance(PKG).DB_DELEGATE;
        }
        ConnectionWrapper _conn = null;
        try {
            _conn = DB_DELEGATE.acquireDBWriteConnection();
            // The row is chosen by the two key columns alone.
            String delSql = "delete " + TABLE_NAME + " where "
                    + "\"remote_id\"=? and " + "\"batch_id\"=?";
            ManagedStatement _m_ps1 = ManagedStatement.prepare(_conn, delSql);
            StatementWrapper ps1 = _m_ps1.getStatement();
            StatementUtil.setString(_conn, ps1, "remoteId", 1, getRemoteId());

            StatementUtil.setLong(_conn, ps1, "batchId", 2, getBatchId());

            _m_ps1.execute();
            _m_ps1.close();
            // After the delete the instance is marked deleted and not new, while _isDirty is left
            // as it was.
            _isNew = false;
            _isDeleted = true;
        } catch (PersistenceException ex) {
            throw ex;
        } finally {
            if (_conn != null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }

    /**
     * update the existing entity to the database
     */
    public void update() {
        if (DB_DELEGATE == null) {
            // recover it
            DB_DELEGATE = KeyGenerator.getInstance(PKG).DB_DELEGATE;
        }
        ConnectionWrapper _conn = null;
        try {
            _conn = DB_DELEGATE.acquireDBWriteConnection();
            // Only the three id columns are written. Because remote_id and batch_id pick the row,
            // changing them through the setters makes update target a different row instead of
            // renaming this one.
            String _updateSQL = "update "
                    + TABLE_NAME
                    + " set \"first_id\"=?,"
                    + "\"last_id\"=?,\"next_id\"=? where \"remote_id\"=? and "
                    + "\"batch_id\"=?";

            ManagedStatement _m_ps = ManagedStatement.prepare(_conn,
                    _updateSQL);
            StatementWrapper ps = _m_ps.getStatement();
            // The pre-increment gives indices 1 to 5 in placeholder order: the three set values,
            // then the two where values.
            int _updateIndex = 0;

            StatementUtil.setLong(_conn, ps, "firstId", ++_updateIndex,
                    getFirstId());

            StatementUtil.setLong(_conn, ps, "lastId", ++_updateIndex,
                    getLastId());

            StatementUtil.setLong(_conn, ps, "nextId", ++_updateIndex,
                    getNextId());

            StatementUtil.setString(_conn, ps, "remoteId", ++_updateIndex,
                    getRemoteId());

            StatementUtil.setLong(_conn, ps, "batchId", ++_updateIndex,
                    getBatchId());

            _m_ps.execute();
            _m_ps.close();
            _isNew = false;
            _isDirty = false;
            _isDeleted = false;
        } catch (PersistenceException ex) {
            throw ex;
        } finally {
            if (_conn != null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }

    /**
     * paging logic where skip rows from the beginning of search result. Only
     * take the given number of rows.
     * 
     * @param skip
     *            is the number of skipped rows.
     * @param take
     *            is the number of expected rows.
     * @return the search result.
     */

    public GenericList<KeyGenerator> findAll(int skip, int take) {
        if (DB_DELEGATE == null) {
            // recover it
            DB_DELEGATE = KeyGenerator.getInstance(PKG).DB_DELEGATE;
        }
        ConnectionWrapper _conn = null;
        try {
            _conn = DB_DELEGATE.acquireDBReadConnection();
            ResultSetWrapper rs;
            StringBuffer _selectSQL = new StringBuffer();
            ManagedQuery query;
            GenericList<KeyGenerator> result = new GenericList<KeyGenerator>();

            try {
                _selectSQL = new StringBuffer();
                _selectSQL.append("select ");
                _selectSQL.append("x.\"first_id\",x.\"last_id\",");
                _selectSQL.append("x.\"next_id\",x.\"remote_id\",");
                _selectSQL.append("x.\"batch_id\"");
                _selectSQL.append(" from " + TABLE_NAME + " x");
                // Ordering by first_id fixes the order in which generateId consumes ranges.
                _selectSQL.append(" order by x.\"first_id\"");
                int c = 0;
                // skip and take are handed to ManagedQuery.prepare, which limits the rows
                // returned.
                query = ManagedQuery.prepare(_conn, _selectSQL.toString(),
                        skip, take);
                StatementWrapper ps = query.getStatement();
                rs = query.execute();
                while (ResultUtil.next(rs)) {
                    KeyGenerator entity = new KeyGenerator(DB_DELEGATE,
                            TABLE_NAME, BATCH_SIZE);
                    entity.bind(rs);
                    c++;
                    result.add(entity);
                }
                query.close();
                _selectSQL = null;
                return result;
            } catch (PersistenceException ex) {
                throw ex;
            }
        } finally {
            if (_conn != null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }

    /**
     * find entity instance by selectall
     * 
     * @return entity
     */
    public GenericList<KeyGenerator> findAll() {
        // Reads from the first row, taking up to 999999 rows.
        return findAll(0, 999999);
    }

    public long generateId() {

        // A write connection is acquired before the scan and released in finally, so it brackets
        // both the read and the update of the chosen row.
        DB_DELEGATE.acquireDBWriteConnection();
        try {
            GenericList<KeyGenerator> __list = this.findAll();
            long __id = 0;
            for (KeyGenerator __o : __list) {
                long __next = __o.getNextId();
                long __last = __o.getLastId();
                // A row still has ids while next_id <= last_id. For example, with first_id 100,
                // last_id 102 and next_id 102, the call returns 102 and stores 103; the next call
                // skips that row because 103 > 102. Placeholder rows from initSync, with next_id 0
                // and last_id -1, never qualify.
                if (__next <= __last) {
                    __id = __next;
                    __o.setNextId(__next + 1);
                    __o.update();
                    return __id;
                }
            }
            // Reached when no row has ids left; callers get code 23501.
            throw new SynchronizeRequiredException(23501,
                    "Illegal key generator status: the key generator must be populated first.");
        } finally {
            DB_DELEGATE.releaseDBConnection();
        }
    }

    public boolean initSync() {
        DB_DELEGATE.acquireDBWriteConnection();
        LocalTransaction _tran = null;

        boolean bok = false;
        ConnectionWrapper _conn = null;
        boolean needSync = false;
        try {
            _conn = DB_DELEGATE.acquireDBWriteConnection();
            // All work below runs in a local transaction, which finally commits when bok is true
            // and rolls back otherwise.
            _tran = _conn.beginTransaction();
            GenericList<KeyGenerator> list = findAll();
            int count = list.size();
            // For an empty table, two placeholder rows are written with remote id "." and batch
            // ids 1 and 2, last_id -1, and first_id and next_id left at 0; the method then returns
            // true, so the seeding is committed.
            if (count == 0) {
                // init: has 2 batch sync
                KeyGenerator _kg = new KeyGenerator(DB_DELEGATE, TABLE_NAME,
                        BATCH_SIZE);
                _kg.setRemoteId(".");
                _kg.setBatchId(1);
                _kg.setLastId(-1);
                _kg.create();
                _kg = new KeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
                _kg.setRemoteId(".");
                _kg.setBatchId(2);
                _kg.setLastId(-1);
                _kg.create();
                return bok = true;
            }
            // With exactly four rows, every row whose last_id is -1 is deleted and the list is
            // reloaded before the check below.
            if (count == 4) {
                Iterator<KeyGenerator> it = list.iterator();
                while (it.hasNext()) {
                    KeyGenerator _kg = it.next();
                    if (_kg.getLastId() == -1) {
                        _kg.delete();
                    }
                }
                list = findAll();
            }
            // Only the first row by first_id is checked. A placeholder (last_id -1) or a used-up
            // range (next_id > last_id) means a sync is needed: with last_id 199, next_id 200
            // returns true and next_id 150 returns false.
            KeyGenerator _kg = list.item(0);
            bok = true;
            long last = _kg.getLastId();
            long next = _kg.getNextId();
            if (last == -1) {
                needSync = true;
            } else {
                needSync = (next > last);
            }

            return needSync;
        } catch (PersistenceException ex) {
            // Clearing bok makes finally roll the transaction back before the exception is
            // rethrown.
            bok = false;
            throw ex;
        } finally {
            if (_tran != null) {
                if (bok) {
                    _tran.commit();
                } else {
                    _tran.rollback();
                }
            }
            DB_DELEGATE.releaseDBConnection();
        }

    }

    public GenericList<LogRecord> getLogRecords() {
        return null;
    }

    /**
     * Shared by all instances and read by getInstance under the class lock; PKG is a key into it.
     */
    protected static final Map<String, KeyGenerator> kgMap = new HashMap<String, KeyGenerator>();

    /**
     * construct an entity instance from JSON representation
     */
    /* package */static KeyGenerator fromJSON(Object _json) {
        // A null argument gives null; any other argument must be a JsonObject.
        if (_json == null) {
            return null;
        }
        KeyGenerator _obj = new KeyGenerator();
        _obj._fromJSON((JsonObject) _json);
        return _obj;
    }

    public static KeyGenerator __fromJSON(Object _json) {
        return fromJSON(_json);
    }

    /* package */void _fromJSON(JsonObject _json) {
        __firstId = _json.getLong("firstId");
        __lastId = _json.getLong("lastId");
        __nextId = _json.getLong("nextId");
        __remoteId = _json.getString("remoteId");
        __batchId = _json.getLong("batchId");
        // The _op letter sets at most one flag: 'C' means new, 'U' dirty and 'D' deleted, and any
        // other letter leaves all three false.
        char op = _json.getChar("_op");
        this._isNew = (op == 'C');
        this._isDirty = (op == 'U');
        this._isDeleted = (op == 'D');
    }

    /* package */static JsonObject toJSON(KeyGenerator _object) {
        return toJSON(_object, false);
    }

    public static JsonObject __toJSON(KeyGenerator _object) {
        return toJSON(_object);
    }

    /* package */static JsonObject toJSON(KeyGenerator _object,
            boolean __buildGraph) {
        if (_object == null) {
            return null;
        }
        return _object._toJSON(__buildGraph);
    }

    /* package */JsonObject _toJSON() {
        return _toJSON(false);
    }

    /* package */JsonObject _toJSON(boolean __buildGraph) {
        JsonObject _json = new JsonObject();
        _json.put("firstId", new Long(this.getFirstId()));
        _json.put("lastId", new Long(this.getLastId()));
        _json.put("nextId", new Long(this.getNextId()));
        _json.put("remoteId", this.getRemoteId());
        _json.put("batchId", new Long(this.getBatchId()));
        // The checks run in order, so an instance that is both new and dirty is sent as 'C', and
        // one that is neither new, dirty nor deleted as 'N'. A loaded row after setNextId is sent
        // as 'U'.
        char op = 'N';
        if (isNew()) {
            op = 'C';
        } else if (isDirty()) {
            op = 'U';
        } else if (isDeleted()) {
            op = 'D';
        }
        _json.put("_op", op);
        return _json;
    }

    /* package */static GenericList<KeyGenerator> fromJSONList(Object __array) {
        // A null array gives null. Each element goes through fromJSON, so a null element becomes a
        // null entry.
        JsonArray _array = (JsonArray) __array;
        if (_array == null) {
            return null;
        }
        int _size = _array.size();
        GenericList<KeyGenerator> _list = new GenericList<KeyGenerator>(_size);
        for (Object __o : _array) {
            _list.add(fromJSON((JsonObject) __o));
        }
        return _list;
    }

    public static GenericList<KeyGenerator> __fromJSONList(Object __array) {
        return fromJSONList(__array);
    }

    /* package */static JsonArray toJSONList(GenericList<KeyGenerator> _list) {
        return toJSONList(_list, false);
    }

    public static JsonArray __toJSONList(GenericList<KeyGenerator> __array) {
        return toJSONList(__array);
    }

    /* package */static JsonArray toJSONList(GenericList<KeyGenerator> _list,
            boolean __buildGraph) {
        // A null list gives null. Each element goes through toJSON, so a null element becomes a
        // null entry in the array.
        if (_list == null) {
            return null;
        }
        JsonArray array = new JsonArray(_list.size());
        for (Iterator<KeyGenerator> it = _list.iterator(); it.hasNext();) {
            KeyGenerator __o = it.next();
            array.add(toJSON(__o, __buildGraph));
        }
        return array;
    }

}
