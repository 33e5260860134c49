/*
 * Stores and hands out surrogate keys from ranges of ids kept as rows of a key generator table,
 * each row keyed by remote id and batch id. generateSurrogateKey walks the rows that findAll
 * returns in first-id order and takes the next id from the first row whose range is not used up.
 * initSync either seeds two empty rows or reports whether the first range still needs filling.
 * Pending rows can have a copy in a table named with an "_os" suffix, which findOs reads to
 * rebuild their original state on demand. The JSON methods convert entities and lists to and from
 * JsonObject and JsonArray, with an "_op" code carrying the new, changed or deleted flag.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.LogRecord;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.persistence.SynchronizeRequiredException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MbsKeyGenerator extends com.sybase.persistence.AbstractEntity
{
    ////////////////////////////////////
    //
    //  Constants/Enums
    //
    ////////////////////////////////////

    protected DatabaseDelegate  DB_DELEGATE;

    /**
     * Concatenated straight into every SQL statement. The original-state table is this name plus
     * "_os".
     */
    protected String            TABLE_NAME;

    /**
     * In this class it is only passed on to the new instances that _find, merge and initSync
     * create.
     */
    protected long              BATCH_SIZE;


    /* Package name used to look up the shared key generator
    *  (and its delegate) when no delegate is set on this object.
    */
    protected String            PKG;

    ////////////////////////////////////
    //
    //  Variables
    //
    ////////////////////////////////////

    private long            __firstId;
    /**
     * The row's range runs from first id to last id, and next id is the next key to hand out. A
     * last id of -1 marks a row that initSync created and that has not been filled.
     */
    private long            __lastId;
    private long            __nextId;
    private String          __remoteId;
    private long            __batchId;
    private long            __submitId;
    private boolean            __isOsEntity;

    ////////////////////////////////////
    //
    //  Internal Shared Variables
    //
    ////////////////////////////////////

    /* Key generators registered by package name.
     */
    protected final static Map<String, MbsKeyGenerator>    kgMap = new HashMap<String, MbsKeyGenerator>();

    ////////////////////////////////////
    //
    //  Public Access
    //
    ////////////////////////////////////

    public static MbsKeyGenerator getInstance(String p)
    {
        // Locks on the class so that lookups are serialised with any other code that locks kgMap
        // the same way. Returns null when nothing is registered under the name.
        synchronized(MbsKeyGenerator.class)
        {
            return kgMap.get(p);
        }
    }

    ////////////////////////////////////
    //
    //  Constructors
    //
    ////////////////////////////////////
    protected MbsKeyGenerator(DatabaseDelegate p, String t, long s)
    {
        // All three values must be set before any query runs, because the SQL and the connections
        // come from them.
        DB_DELEGATE = p;
        TABLE_NAME  = t;
        BATCH_SIZE  = s;

        _init();
    }

    /**
     * Leaves the delegate and table name unset. fromJSON uses this form, and findAll can recover
     * the delegate through PKG, but find and _find cannot.
     */
    public MbsKeyGenerator() {

        this._init();
    }

    ////////////////////////////////////
    //
    //  Internal Accessor
    //
    ////////////////////////////////////

    protected void _init() {
    }

    ////////////////////////////////////
    //
    //  PrimaryKey
    //
    ////////////////////////////////////

    @Override
    public KeyGeneratorPK i_pk()
    {
        // The primary key is the pair of remote id and batch id. The other fields are not part of
        // identity.
        KeyGeneratorPK _key = new KeyGeneratorPK();

        _key.setRemoteId(this.getRemoteId());
        _key.setBatchId(this.getBatchId());

        return _key;
    }

    @Override
    public String keyToString()
    {
        return KeyGeneratorPK.toJSON(this.i_pk()).toString();
    }

    ////////////////////////////////////
    //
    // Setter/Getter
    //
    ////////////////////////////////////

    /**
     * Gets first id
     */
    public long getFirstId() {

        return this.__firstId;
    }

    /**
     * Sets first id
     */
    public void setFirstId(long p) {

        // Marks the entity dirty only when the value really changes, so save() skips an update
        // when a value is set to what it already was.
        if( this.__firstId != p) {
             this._isDirty = true;
        }
        this.__firstId = p;
    }

    /**
     * Gets last id
     */
    public long getLastId() {

        return this.__lastId;
    }

    /**
     * Sets last id
     */
    public void setLastId(long p) {

        if( this.__lastId != p) {
             this._isDirty = true;
        }
        this.__lastId = p;
    }

    /**
     * Gets next id
     */
    public long getNextId() {

        return this.__nextId;
    }

    /**
     * Sets next id
     */
    public void setNextId(long p) {

        if( this.__nextId != p) {
             this._isDirty = true;
        }
        this.__nextId = p;
    }

    /**
     * Gets String remote id
     */
    public String getRemoteId() {

        return this.__remoteId;
    }

    /**
     * Sets String remote id
     */
    public void setRemoteId(String p) {

        // Null-aware comparison. A change from null to "a" or from "a" to null marks the entity
        // dirty. Setting "a" again, or null again, does not.
        if( (this.__remoteId == null) != (p == null) ||
           (p != null && !p.equals(this.__remoteId)) ) {
             this._isDirty = true;
        }
        this.__remoteId = p;
    }

    /**
     * Gets batch id
     */
    public long getBatchId() {

        return this.__batchId;
    }

    /**
     * Sets batch id
     */
    public void setBatchId(long p) {

        if( this.__batchId != p) {
             this._isDirty = true;
        }
        this.__batchId = p;
    }

    /**
     * Gets submit id
     */
    public long getSubmitId() {

        return this.__submitId;
    }

    /**
     * Sets submit id
     */
    public void setSubmitId(long p) {

        if( this.__submitId != p) {
             this._isDirty = true;
        }
        this.__submitId = p;
    }

    /**
     * Copy All method
     */
    public void copyAll(MbsKeyGenerator entity) {

        // Copies the persisted state and _isNew, but not _isDirty or the original-state marker.
        // Callers such as merge set those afterwards.
        this._isNew           = entity._isNew;

        this.__firstId   = entity.__firstId;
        this.__lastId   = entity.__lastId;
        this.__nextId   = entity.__nextId;
        this.__submitId   = entity.__submitId;
        this.__pending   = entity.__pending;
        this.__pendingChange   = entity.__pendingChange;
        this.__replayPending   = entity.__replayPending;
        this.__replayFailure   = entity.__replayFailure;
        this.__remoteId   = entity.__remoteId;
        this.__batchId   = entity.__batchId;
        this.__replayCounter   = entity.__replayCounter;
        this.__disableSubmit   = entity.__disableSubmit;

    }

    ////////////////////////////////////
    //
    //  Find
    //
    ////////////////////////////////////

    private MbsKeyGenerator _find(KeyGeneratorPK id, String sql, boolean findOs, boolean findNonPending) {

        ConnectionWrapper _conn = null;
        ManagedQuery query = null;

        // The read connection is acquired inside the try, and the finally closes the query and
        // releases the connection even when binding throws.
        try {
            _conn = DB_DELEGATE.acquireDBReadConnection();
            MbsKeyGenerator _rt = null;

            query = ManagedQuery.prepare(_conn, sql);
            StatementWrapper ps = query.getStatement();
            // Parameter order must match the two placeholders in every caller's SQL: remote id
            // first, then batch id.
            StatementUtil.setString(_conn, ps, "remoteId", 1, id.getRemoteId());
            StatementUtil.setLong(_conn, ps, "batchId", 2, id.getBatchId());
            ResultSetWrapper _rs = ps.executeQuery();

            int count = 0;

            // Rows arrive ordered by pending, so non-pending rows come before pending ones.
            while(ResultUtil.next(_rs)) {

                // Entities come from the entity delegate when class metadata exists. Otherwise a
                // plain instance is built with this generator's delegate, table and batch size.
                if(MbsKeyGenerator.this.getClassMetaData() != null)
                    _rt = (MbsKeyGenerator)MbsKeyGenerator.this.getEntityDelegate().newEntity();
                else
                    _rt = new MbsKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE );

                _rt.bind(_rs);

                ++count;

                // Mark the original state if find os.
                if ( findOs ) {

                    // Rows read from the "_os" table are marked as original state and non-pending.
                    // As a result the pending test below never breaks, and the last row read is
                    // the one returned.
                    _rt.__isOsEntity = true;
                    _rt.__pending    = false;    // Set and OS entity to non-pending
                }

                // With findNonPending false, a key that has a non-pending row and a pending row
                // returns the pending one, because the loop breaks on it. With only a non-pending
                // row, that row is returned.
                if ( ! findNonPending ) {
                    // Stop at the first pending row; otherwise keep the latest row read
                    if ( _rt.isPending() )
                        break;
                }
                else {
                    // Find a non pending change
                    if( !_rt.isPending()  )
                        break;

                    // Eliminate the pending one and continue
                    _rt = null;
                }
            }

            return _rt;
        }
        catch(PersistenceException ex) {
            throw(ex);
        }
        finally {
            if (query != null)
                query.close();
            if(_conn != null)
                DB_DELEGATE.releaseDBConnection();
        }
    }

    public MbsKeyGenerator find(KeyGeneratorPK id) {

        synchronized(DB_DELEGATE) {

            // Returns the pending row for the key when there is one, otherwise the committed row,
            // or null when no row matches.
            String sql = "select \"first_id\",\"last_id\",\"next_id\",\"submit_id\",\"pending\",\"_pc\",\"_rp\",\"_rf\",\"remote_id\",\"batch_id\",\"_rc\",\"_ds\" from " + TABLE_NAME + " where \"remote_id\"=? and \"batch_id\"=? " + " order by \"pending\"";

            return this._find(id, sql, false, false);
        }
    }

    private MbsKeyGenerator findOs(KeyGeneratorPK id) {

        synchronized(DB_DELEGATE) {

             // Reads the saved original copy of a pending row from the "_os" table.
             String sql = "select \"first_id\",\"last_id\",\"next_id\",\"submit_id\",\"pending\",\"_pc\",\"_rp\",\"_rf\",\"remote_id\",\"batch_id\",\"_rc\",\"_ds\" from " + TABLE_NAME + "_os" + " where \"remote_id\"=? and \"batch_id\"=? " + " order by \"pending\"";

            return this._find(id, sql, true, false);
        }
    }


    @Override
    public AbstractEntity i_getDownloadState() {

        MbsKeyGenerator _ent = null;

        synchronized(DB_DELEGATE)
        {
            String sql = "select \"first_id\",\"last_id\",\"next_id\",\"submit_id\",\"pending\",\"_pc\",\"_rp\",\"_rf\",\"remote_id\",\"batch_id\",\"_rc\",\"_ds\" from " + TABLE_NAME + " where \"remote_id\"=? and \"batch_id\"=? " + " order by \"pending\"";

            // Asks only for a non-pending row of this entity's key, so the result is the
            // downloaded state, or null when the only row is pending.
            _ent = this._find(i_pk(), sql, false, true);
        }

        return _ent;
    }

    @Override
    public AbstractEntity i_getOriginalState() {

        if( !this._originalStateValid ) {

            // Only a pending entity can differ from its stored original, so only then is the "_os"
            // table queried. Otherwise the original state is set to null.
            this.i_setOriginalState(this.__pending ? this.findOs(this.i_pk()) : null);
        }

        return this._originalState;
    }

    protected void bind(ResultSetWrapper rs) {


        // Column positions 1 to 12 must match the select list used by every query that calls bind.
        this.__firstId = ResultUtil.getLong(rs, "firstId", 1);
        this.__lastId = ResultUtil.getLong(rs, "lastId", 2);
        this.__nextId = ResultUtil.getLong(rs, "nextId", 3);
        this.__submitId = ResultUtil.getLong(rs, "submitId", 4);
        this.__pending = ResultUtil.getBoolean(rs, "pending", 5);
        this.__pendingChange = ResultUtil.getChar(rs, "pendingChange", 6);
        this.__replayPending = ResultUtil.getLong(rs, "replayPending", 7);
        this.__replayFailure = ResultUtil.getLong(rs, "replayFailure", 8);
        this.__remoteId = ResultUtil.getString(rs, "remoteId", 9);
        this.__batchId = ResultUtil.getLong(rs, "batchId", 10);
        this.__replayCounter = ResultUtil.getLong(rs, "replayCounter", 11);
        this.__disableSubmit = ResultUtil.getBoolean(rs, "disableSubmit", 12);

        // A freshly bound row counts as saved and unchanged, so save() does nothing until a setter
        // changes a value.
        this._isNew = false;

        // Push the original state if this is a pending entity

        this._isDirty = false;

        // For a pending row the original state is not loaded here. It is flagged as invalid, and
        // i_getOriginalState fetches it from the "_os" table the first time it is asked for.
        if( this.isPending() ) {

             this.i_setOriginalState(null);

             // Mark that we do not know the original state (at this
             // point). When next time we need this, it will be computed

             this.setOriginalStateValid(false);
        }
        else {

            // A non-pending row is its own original state, so a snapshot copy is stored for later
            // comparison.
            MbsKeyGenerator os = (MbsKeyGenerator)this.getEntityDelegate().newEntity();

            // Create a copy for the original state
            os.copyAll(this);

            this.i_setOriginalState(os);
        }
    }

    public MbsKeyGenerator load(KeyGeneratorPK id) {

        MbsKeyGenerator _ent = this.find(id);

        // Unlike find, a missing row is an error here rather than a null result.
        if(_ent == null) {
            throw new ObjectNotFoundException(22400);
        }
        return _ent;
    }

    @Override
    public void save() {

        // A new entity is inserted and a changed existing one is updated. A clean existing entity
        // is not written.
        if ( _isNew ) {
            this.create();
        } else if (_isDirty) {
            this.update();
        }
    }

    public MbsKeyGenerator merge(MbsKeyGenerator entity) {

        MbsKeyGenerator ent = find(entity.i_pk());
        // Whether the key already exists decides, through _isNew, whether save() inserts or
        // updates. Setting _isDirty makes sure the update is not skipped.
        boolean isNewRow = (ent == null);

        if(ent == null) {

            if(MbsKeyGenerator.this.getClassMetaData() != null)
                ent = (MbsKeyGenerator)MbsKeyGenerator.this.getEntityDelegate().newEntity();
            else
                ent = new MbsKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE );

        }
        // The existing or freshly made row takes every field of the given entity; whether a row
        // was found decides whether save() inserts or updates.
        ent.copyAll(entity);
        ent._isNew = isNewRow;
        ent._isDirty = true;

        ent.save(); // Save the record

        return ent;
    }

////////////////////////////////////
//
//  FindAll
//
////////////////////////////////////

public GenericList<MbsKeyGenerator> findAll(int skip, int take) {

    // An instance built without a delegate, for example by fromJSON, borrows the delegate of the
    // generator registered under PKG.
    if(this.DB_DELEGATE == null) {
        MbsKeyGenerator kg = getInstance(PKG);
        this.DB_DELEGATE = kg.DB_DELEGATE;
    }

    ConnectionWrapper _conn = null;
    ManagedQuery query = null;

    try {

        _conn = this.DB_DELEGATE.acquireDBReadConnection();

        GenericList<MbsKeyGenerator> _rt = new GenericList<MbsKeyGenerator>();

        try {
            String _selectSQL;

            // Keeps a row when it is pending, or when it has no copy in the "_os" table. A
            // non-pending row that still has an "_os" copy is left out. Rows are ordered by first
            // id, so ranges are visited from the lowest up.
            _selectSQL = "select x.\"first_id\",x.\"last_id\",x.\"next_id\",x.\"submit_id\",x.\"pending\",x.\"_pc\",x.\"_rp\",x.\"_rf\",x.\"remote_id\",x.\"batch_id\",x.\"_rc\",x.\"_ds\" from \"" + TABLE_NAME + "\" x " + "where (((x.\"pending\" = 1 or not exists (select x_os.\"remote_id\" from \"" + TABLE_NAME + "_os\" x_os where x_os.\"remote_id\" = x.\"remote_id\" and x_os.\"batch_id\" = x.\"batch_id\")))) order by x.\"first_id\"";

            // skip and take page the rows. findAll() passes 0 and Integer.MAX_VALUE to read every
            // row.
            query = ManagedQuery.prepare(_conn, _selectSQL, skip, take);

            query.getStatement();

            ResultSetWrapper rs = query.execute();

            int count = 0;

            while(ResultUtil.next(rs)) {

                MbsKeyGenerator entity = (MbsKeyGenerator)MbsKeyGenerator.this.getEntityDelegate().newEntity();

                entity.bind(rs);

                ++count;

                _rt.add(entity);
            }//End while

            _selectSQL = null;
            return _rt;
        }
        catch (PersistenceException ex) {
            throw(ex);
        }
    }
    finally {
        if (query != null)
            query.close();
        if (_conn != null)
            this.DB_DELEGATE.releaseDBConnection();
    }
}

    public  GenericList<MbsKeyGenerator> findAll() {

        int maxTake = Integer.MAX_VALUE;

        return this.findAll(0, maxTake);
    }

    public long generateSurrogateKey() {

        // Holds a write connection for the whole scan-and-update, so that two callers cannot hand
        // out the same id through this delegate.
        this.DB_DELEGATE.acquireDBWriteConnection();
        try {
            GenericList<MbsKeyGenerator> kg = MbsKeyGenerator.this.findAll();
            Iterator<MbsKeyGenerator> iter = kg.iterator();
            while(iter.hasNext()) {
                MbsKeyGenerator keyGenerator = iter.next();
                long last = keyGenerator.getLastId();
                long next = keyGenerator.getNextId();
                // Example: a row with first 100, last 199 and next 150 gets next 151 and returns
                // 150. An unfilled row with last -1 and next 0 fails this test and is skipped.
                if ( next <= last ) {
                    keyGenerator.setNextId( next + 1 );
                    keyGenerator.update();
                    // Handing out the last id of a range (next equal to last) submits the row's
                    // pending change. After that the row is used up, because next is greater than
                    // last.
                    if(next == last)
                    {
                        keyGenerator.submitPending();
                    }
                    return next;
                }
            }
            // Reached when there are no rows, or when every range is used up or unfilled.
            throw new SynchronizeRequiredException(23501, "Illegal key generator status: the key generator must be populated first.");
        } finally {
            this.DB_DELEGATE.releaseDBConnection();
        }
    }

    /**
     * Returns true when the first range is unfilled or used up, which tells the caller a
     * synchronisation is needed to get new ids.
     */
    public boolean initSync() {

        this.DB_DELEGATE.acquireDBWriteConnection();

        LocalTransaction _tran = null;
        boolean ok = false;

        ConnectionWrapper _conn = null;

        try {
            String fixedRemoteId = ".";

            try {
                _conn = this.DB_DELEGATE.acquireDBWriteConnection();
                // All reads, inserts and deletes below run in one local transaction. The finally
                // commits it only when ok is set and rolls it back otherwise.
                _tran = _conn.beginTransaction();

                GenericList<MbsKeyGenerator> gens = this.findAll();
                int count = gens.size();
                // With an empty table, two placeholder rows are created under the remote id "."
                // with batch ids 1 and 2. Their last id is -1 and their next id keeps its default,
                // so generateSurrogateKey skips both until they are filled.
                if (count == 0) {
                    MbsKeyGenerator kg;

                    if(this.getClassMetaData() != null)
                        kg = (MbsKeyGenerator)MbsKeyGenerator.this.getEntityDelegate().newEntity();
                    else
                        kg = new MbsKeyGenerator(this.DB_DELEGATE, this.TABLE_NAME, this.BATCH_SIZE );


                    kg.setRemoteId(fixedRemoteId);
                    kg.setBatchId(1L);
                    kg.setLastId(-1L);
                    kg.create();

                    if(this.getClassMetaData() != null)
                        kg = (MbsKeyGenerator)MbsKeyGenerator.this.getEntityDelegate().newEntity();
                    else
                        kg = new MbsKeyGenerator(this.DB_DELEGATE, this.TABLE_NAME, this.BATCH_SIZE );

                    kg.setRemoteId(fixedRemoteId);
                    kg.setBatchId(2L);
                    kg.setLastId(-1L);
                    kg.create();
                    ok = true;
                    return true;
                } else if (count == 4) {
                    Iterator<MbsKeyGenerator> iter = gens.iterator();
                    while(iter.hasNext()) {
                        MbsKeyGenerator keyGenerator = iter.next();
                        if(keyGenerator.getLastId() == -1L) {
                            keyGenerator.delete();
                        }
                    }
                    gens = this.findAll();
                }

                // Only the lowest first-id row decides the result.
                MbsKeyGenerator b1 = gens.item(0);
                ok = true;

                long last = b1.getLastId();
                long next = b1.getNextId();
                // Example: last 199 and next 200 means the range is used up, and the method
                // returns true. Last 199 and next 150 returns false.
                return ((last == -1L) || (next > last));
            } catch(PersistenceException ex) {
                ok = false;
                throw(ex);
            }
            finally {
                if ( _tran != null ) {
                    if ( ok ) {
                        _tran.commit();
                    } else {
                        _tran.rollback();
                    }
                }
            }
        } finally {
            this.DB_DELEGATE.releaseDBConnection();
        }
    }

////////////////////////////////////
//
//  Log Records
//
////////////////////////////////////

public GenericList<LogRecord> getLogRecords() {

    // Callers get null, not an empty list.
    return null;
}

    ////////////////////////////////////
    //
    //  JSON
    //
    ////////////////////////////////////

    public static MbsKeyGenerator __fromJSON(Object _json) {

        return fromJSON(_json);
    }

    static MbsKeyGenerator fromJSON(Object _json) {

        if(_json == null)
            return null;

        // Uses the no-argument constructor, so the entity has no delegate or table name until one
        // is set.
        MbsKeyGenerator _obj = new MbsKeyGenerator();
        _obj._fromJSON((JsonObject)_json);
        return _obj;
    }

    private void _fromJSON(JsonObject _json) {


        this.__firstId = _json.getLong("firstId");

        this.__lastId = _json.getLong("lastId");

        this.__nextId = _json.getLong("nextId");

        this.__submitId = _json.getLong("submitId");

        this.__pending = _json.getBoolean("pending");

        this.__pendingChange = _json.getChar("pendingChange");

        this.__replayPending = _json.getLong("replayPending");

        this.__replayFailure = _json.getLong("replayFailure");

        this.__remoteId = _json.getString("remoteId");

        this.__batchId = _json.getLong("batchId");

        // The replay counter is read from the key "_rc", unlike the other fields, which use their
        // full names.
        this.__replayCounter = _json.getLong("_rc");

        this.__disableSubmit = _json.getBoolean("disableSubmit");

        // Operation is applied last so it overrides the state set above

        char op = _json.getChar("_op");

        // "_op" overrides the flags. 'C' means new, 'U' means dirty and 'D' means deleted, and any
        // other code clears all three.
        this._isNew = op == 'C';
        this._isDirty = op == 'U';
        this._isDeleted = op == 'D';
    }

    public static JsonObject __toJSON(MbsKeyGenerator _object) {

        return toJSON(_object);
    }

    private static JsonObject toJSON(MbsKeyGenerator _object) {

        return toJSON(_object, false);
    }

    private static JsonObject toJSON(MbsKeyGenerator _object, boolean __buildGraph) {

        if(_object == null)
            return null;

        return _object._toJSON(__buildGraph);
    }

    private JsonObject _toJSON() {

        return this._toJSON(false);
    }

    private JsonObject _toJSON( boolean __buildGraph ) {

        // Writes seven fields and "_op". The pending, pending-change, replay and replay-counter
        // values are not written, so _fromJSON reads them back as whatever the JSON library
        // returns for missing keys.
        JsonObject _json = new JsonObject();

        _json.put("firstId", this.__firstId);
        _json.put("lastId", this.__lastId);
        _json.put("nextId", this.__nextId);
        _json.put("submitId", this.__submitId);
        _json.put("remoteId", this.__remoteId);
        _json.put("batchId", this.__batchId);
        _json.put("disableSubmit", this.__disableSubmit);

        // A new entity is always sent as 'C'. Otherwise the stored pending-change code is sent as
        // is.
        if ( this.isNew() )
            _json.put("_op", 'C');
        else
            _json.put("_op", this.__pendingChange );

        return _json;
    }

    //////////////////////////////////////////////////
    //
    //  JSON
    //
    //////////////////////////////////////////////////


    public static GenericList<MbsKeyGenerator> __fromJSONList(Object __array) {

        return fromJSONList(__array);
    }

    public static JsonArray __toJSONList(GenericList<MbsKeyGenerator> __array) {

        return toJSONList(__array);
    }

    static GenericList<MbsKeyGenerator> fromJSONList(Object __array) {

        JsonArray _array = (JsonArray)__array;
        GenericList<MbsKeyGenerator> _list;

        // A null array gives a null list rather than an empty one. Each element must be a
        // JsonObject, or the cast fails.
        if(_array == null)
            _list = null;
        else {
            int _size = _array.size();
            _list = new GenericList<MbsKeyGenerator>(_size);
            for(Object item : _array) {
                _list.add(MbsKeyGenerator.fromJSON((JsonObject)item));
            }
        }

        return _list;
    }

    static JsonArray toJSONList(GenericList<MbsKeyGenerator> _list) {

        return MbsKeyGenerator.toJSONList(_list, false);
    }

    protected static JsonArray toJSONList(GenericList<MbsKeyGenerator> _list, boolean __buildGraph) {

        JsonArray array;

        // A null list gives a null array. A null element becomes a null entry, because toJSON
        // returns null for it.
        if(_list == null)
            array = null;
        else {
            array = new JsonArray(_list.size());
            Iterator<MbsKeyGenerator> it = _list.iterator();
            while(it.hasNext()) {
                MbsKeyGenerator item = it.next();
                array.add(MbsKeyGenerator.toJSON(item, __buildGraph));
            }
        }
        return array;
    }
}
