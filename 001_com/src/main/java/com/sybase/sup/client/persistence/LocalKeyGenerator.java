/*
 * Hands out locally generated long surrogate keys by reserving blocks of ids from a counter row in
 * a database table, and doubles as a small entity with persistence and JSON conversion for that
 * row. Each row is keyed by remoteId and batchId, and find, load, create, update, delete and
 * findAll map its five columns through bind and the statement setters in one fixed column order.
 * generateSurrogateKey draws ids from one static instance shared by every generator, calling
 * nextBatch to reserve a fresh block of BATCH_SIZE ids when the current one is used up, and
 * saveBatch writes that shared instance back. The _isNew and _isDirty flags decide what save does.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

import java.util.HashMap;
import java.util.Map;

public class LocalKeyGenerator {
    /**
     * Registry of generators by package name, read by getInstance under the class lock;
     * generateSurrogateKey falls back to the entry for PKG when this generator has no delegate.
     */
    protected static final Map<String, LocalKeyGenerator> kgMap = new HashMap<String, LocalKeyGenerator>();
    
	/**
	 * gets the KeyGenerator for the JPAPackage.
	 * 
	 * @param pkg
	 *            the name of the JPAPackage.
	 * @return the KeyGenerator for the JPAPackage
	 */
	public static LocalKeyGenerator getInstance(String pkg) {
		synchronized (LocalKeyGenerator.class) {
			// Returns null when nothing is registered under pkg.
			return kgMap.get(pkg);
		}
	}
	
    protected DatabaseDelegate DB_DELEGATE; 
    protected String TABLE_NAME;
    protected long BATCH_SIZE;
    protected String PKG;
    
    /**
     * Single static instance that every generator uses to hold the block of ids currently being
     * handed out, so generators sharing it never return the same id from one block; it is only
     * touched inside synchronized blocks on itself in generateSurrogateKey and saveBatch.
     */
    private static LocalKeyGenerator ID_BATCH = new LocalKeyGenerator();
    
    public LocalKeyGenerator( DatabaseDelegate db, String tablename,
            long batchsize) {
        DB_DELEGATE = db;
        TABLE_NAME = tablename;
        BATCH_SIZE = batchsize;
        _init();
    }
    
    public LocalKeyGenerator() {
        _init();
    }
    
    protected void _init() {
        
    }
	
        /**
         * A new object is saved by insert; once bound from a row or created, it is saved by
         * update, and only when a setter changed a value.
         */
        protected boolean _isNew = true;
        protected boolean _isDirty = false;
        protected boolean _isDeleted = false;
	public boolean isDirty() { return _isDirty; }
    public void setDirty(boolean isDirty) { _isDirty = isDirty; }
    public boolean isDeleted() { return _isDeleted; }
    public boolean isNew() { return _isNew; }
    
    public LocalKeyGeneratorPK _pk() {
        // The key is built fresh on each call from remoteId and batchId, so equals, hashCode and
        // keyToString follow later setter changes.
        LocalKeyGeneratorPK _key = new LocalKeyGeneratorPK();
        _key.setRemoteId(getRemoteId());
        _key.setBatchId(getBatchId());
        return _key;
    }
	
	/**
	 * returns the key for the current object as string
	 */
    public String keyToString() {
        LocalKeyGeneratorPK id = this._pk();
        String result = LocalKeyGeneratorPK.toJSON( id).toString();
        return result;
    }

    @Override
    public boolean equals(Object that) {
        
        if (!(that instanceof LocalKeyGenerator)) {
            return false;
        }

        LocalKeyGenerator other = (LocalKeyGenerator)that;
        if (other == null) {
            return false;
        }
        
        // Two generators are equal when their remoteId and batchId match; the three id counters
        // are ignored, and hashCode uses the same key so the two stay consistent.
        LocalKeyGeneratorPK thisPk = this._pk();
        LocalKeyGeneratorPK otherPk = other._pk();
        if (thisPk == null || otherPk == null) {
            return false;
        }
        
        return thisPk.equals(otherPk);
    }
    
    @Override
    public int hashCode() {
        return this._pk().hashCode();
    }
    
    private long __firstId;

    public long getFirstId() { return __firstId; }

    public void setFirstId(long value) {
        // Marks the object dirty only on a real change, so save skips the update when a value is
        // set to what it already holds; the other long setters follow the same rule.
        if (this.__firstId != value) {
            this._isDirty = true;
        }
        this.__firstId = value;
    }

    private long __lastId;

    public long getLastId() { return __lastId; }

    public void setLastId(long value) {
        if (this.__lastId != value) {
            this._isDirty = true;
        }
        this.__lastId = value;
    }

    private long __nextId;

    public long getNextId() { return __nextId; }

    public void setNextId(long value) {
        if (this.__nextId != value) {
            this._isDirty = true;
        }
        this.__nextId = value;
    }

    private String __remoteId;

    public String getRemoteId() { return __remoteId; }

    public void setRemoteId(String value) {
        // Dirty when exactly one side is null or the two strings differ; setting null over null
        // leaves the flag alone.
        if ((this.__remoteId == null) != (value == null) ||
            ((value != null) && (!value.equals(this.__remoteId)))) {
            this._isDirty = true;
        }
        this.__remoteId = value;
    }

    private long __batchId;

    public long getBatchId() { return __batchId; }

    public void setBatchId(long value) {
        if (this.__batchId != value) {
            this._isDirty = true;
        }
        this.__batchId = value;
    }

	/**
	 * Copies the five columns and _isNew but not the dirty or deleted flags, which the caller sets
	 * afterward, as refresh and merge do.
	 */
	public void copyAll(LocalKeyGenerator entity) {
        this._isNew = entity._isNew;
        this.__firstId = entity.__firstId;
        this.__lastId = entity.__lastId;
        this.__nextId = entity.__nextId;
        this.__remoteId = entity.__remoteId;
        this.__batchId = entity.__batchId;
	}
	
	public void refresh() {
		// A never-saved object has no row to reload, so refresh does nothing; otherwise load
		// throws ObjectNotFoundException when the row is gone.
		if(!this._isNew) {
			LocalKeyGenerator ent = load(_pk());
			this.copyAll(ent);
			this._isNew = false;
			_isDirty = false;
		}
	}
    /**
     * Runs a query taking remoteId then batchId as its two parameters and returns the object bound
     * from the last row read, or null when none matched; the statement and read connection are
     * released in finally whether or not the query succeeds.
     */
    private LocalKeyGenerator _find(LocalKeyGeneratorPK id,String sql,boolean findOs,boolean findNonPending) {
        ConnectionWrapper _conn = null;
        ManagedQuery query = null;
        try {
            _conn = DB_DELEGATE.acquireDBReadConnection();

            LocalKeyGenerator _rt = null;
            query =  ManagedQuery.prepare(_conn,sql);
            StatementWrapper ps = query.getStatement();
            StatementUtil.setString(_conn, ps, "remoteId", 1, id.getRemoteId());
            StatementUtil.setLong(_conn, ps, "batchId", 2, id.getBatchId());
            
            ResultSetWrapper _rs = ps.executeQuery();
            int count = 0;
            while(ResultUtil.next(_rs)) {
                _rt = new LocalKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
                _rt.bind(_rs);
                count++;
            }
            return _rt;
        }
        catch(PersistenceException ex) {
            throw ex;
        }
        finally {
            if (query != null) {
                query.close();
            }
            if (_conn !=  null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }
    public LocalKeyGenerator find(LocalKeyGeneratorPK id) {
    	 synchronized (DB_DELEGATE) {
		        // Builds the select with the columns in the order bind reads them by position:
		        // first, last, next, remote, batch.
		        StringBuilder _builder = new StringBuilder();
		        _builder.append("select ");
		_builder.append("\"first_id\"").append(",");
		_builder.append("\"last_id\"").append(",");
		_builder.append("\"next_id\"").append(",");
		_builder.append("\"remote_id\"").append(",");
		_builder.append("\"batch_id\"");
		_builder.append(" from ").append(TABLE_NAME);
		
		_builder.append(" where ").append("\"remote_id\"").append("=?");
		_builder.append(" and ").append("\"batch_id\"").append("=?");
		
		        return this._find(id, _builder.toString(), false, false);
			}

    }
    protected void bind(ResultSetWrapper rs) {
        // Positions 1 to 5 must match the select lists in find and findAll; the bound object
        // counts as persisted and clean.
        this.__firstId = ResultUtil.getLong(rs, "firstId", 1);
        this.__lastId = ResultUtil.getLong(rs, "lastId", 2);
        this.__nextId = ResultUtil.getLong(rs, "nextId", 3);
        this.__remoteId = ResultUtil.getString(rs, "remoteId", 4);
        this.__batchId = ResultUtil.getLong(rs, "batchId", 5);
        
	    this._isNew = false;
	    this._isDirty = false;
        
    }
    public LocalKeyGenerator load(LocalKeyGeneratorPK id) {
        LocalKeyGenerator _ent = this.find(id);
        if (_ent == null) {
            // Error code 22400 is thrown when no row has the key, unlike find, which returns null.
            throw new ObjectNotFoundException(22400);
        }
        return _ent;
    }
	public void save() {
		// Inserts a never-saved object, updates a changed one and does nothing for a saved,
		// unchanged one.
		if(_isNew) {
			create();
		}
		else if(_isDirty) {
			update();
		}
	}
                
	/**
	 * Reuses an existing row when one has the same key; otherwise a new row is inserted.
	 */
	public LocalKeyGenerator merge(LocalKeyGenerator entity) {
		// Looks up the entity's key in this generator's table; the copy gets _isNew from whether a
		// row was found and is forced dirty, so save always writes either an insert or an update.
		// The returned object is that copy, not entity itself.
		LocalKeyGenerator ent =  find(entity._pk());
		boolean isNewRow = (ent == null);
		if(ent == null){
			ent = new LocalKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
		}
		ent.copyAll(entity);
		ent._isNew = isNewRow;
		ent._isDirty = true;
		ent.save();
		return ent;	
	}
        private void createBySQL(ConnectionWrapper _conn, String insertSQL, LocalKeyGenerator _item) throws Exception {
        ManagedStatement ms = ManagedStatement.prepare(_conn,insertSQL);
        try{
	        StatementWrapper ps = ms.getStatement();
	        
                // Binds the five values in the column order of the insert statement, and the
                // statement is closed even when execution fails.
                StatementUtil.setLong(_conn, ps, "firstId", 1, _item.getFirstId());
                StatementUtil.setLong(_conn, ps, "lastId", 2, _item.getLastId());
                StatementUtil.setLong(_conn, ps, "nextId", 3, _item.getNextId());
                StatementUtil.setString(_conn, ps, "remoteId", 4, _item.getRemoteId());
                StatementUtil.setLong(_conn, ps, "batchId", 5, _item.getBatchId());
	        ms.execute();
	        
	        
        }finally{
        	if(ms != null){
                ms.close();
        	}
        }

    }
    public void create() {
        
        ConnectionWrapper _conn = null;
        
        try {
            _conn = DB_DELEGATE.acquireDBWriteConnection();
            String insertSQL = "insert " + TABLE_NAME  + " (\"first_id\",\"last_id\",\"next_id\",\"remote_id\",\"batch_id\") values (?,?,?,?,?)";
            this.createBySQL(_conn, insertSQL, this);
            
            
            this._isNew = false;
            this._isDeleted = false;
            this._isDirty = false;
        } catch(Exception ex) {
            // Any failure, not only PersistenceException, is rethrown as PersistenceException with
            // code 21012 and the original as its cause; the write connection is still released.
            throw new PersistenceException(21012, ex.toString(), ex);
        }
        finally {
            if(_conn != null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }
	public void delete() {
        ConnectionWrapper _conn = null;
        ManagedStatement ms = null;
        try {
    	    _conn = DB_DELEGATE.acquireDBWriteConnection();

            // Removes the row matching this object's remoteId and batchId; afterward the object is
            // flagged deleted and not new, while the dirty flag keeps its value.
            String deleteSQL = "delete " + TABLE_NAME + " where \"remote_id\"=? and \"batch_id\"=?";
            ms = ManagedStatement.prepare(_conn,(deleteSQL));
            StatementWrapper ps = ms.getStatement();
            
            StatementUtil.setString(_conn, ps, "remoteId", 1, this.getRemoteId());
            StatementUtil.setLong(_conn, ps, "batchId", 2, this.getBatchId());
            ms.execute();
	        
	        this._isNew = false;
	        this._isDeleted = true;            
        }
        catch(PersistenceException ex) {
            throw ex;
        }
        finally {
            if(ms != null)
                ms.close();
            if(_conn != null)            
            {
                DB_DELEGATE.releaseDBConnection();
            }
        }
		
	}
                
	public void update() {
        ConnectionWrapper _conn = null;
        ManagedStatement ms = null;
        
        try {
        	 _conn = DB_DELEGATE.acquireDBWriteConnection();

            String updateSQL = "update " + TABLE_NAME + " set \"first_id\"=?,\"last_id\"=?,\"next_id\"=? where \"remote_id\"=? and \"batch_id\"=?";
            ms = ManagedStatement.prepare(_conn,updateSQL);
            StatementWrapper ps = ms.getStatement();
            
            // Parameters 1 to 3 set the counters and 4 to 5 fill the where clause, so update never
            // changes the key columns themselves.
            int updateIdx = 0;
            updateIdx++;
            StatementUtil.setLong(_conn, ps, "firstId", updateIdx, this.getFirstId());
            updateIdx++;
            StatementUtil.setLong(_conn, ps, "lastId", updateIdx, this.getLastId());
            updateIdx++;
            StatementUtil.setLong(_conn, ps, "nextId", updateIdx, this.getNextId());
            updateIdx++;
            StatementUtil.setString(_conn, ps, "remoteId", updateIdx, this.getRemoteId());
            updateIdx++;
            StatementUtil.setLong(_conn, ps, "batchId", updateIdx, this.getBatchId());
            ms.execute();
            this._isNew = false;
            this._isDirty = false;
            this._isDeleted = false;

        }
        catch(PersistenceException ex) {
            throw ex;
        }
        finally {
            if(ms != null)
                ms.close();
            if(_conn != null)
                DB_DELEGATE.releaseDBConnection();
        }
	
        
	}
    public GenericList<LocalKeyGenerator> findAll(int skip, int take) {
        ConnectionWrapper _conn = null;
        ManagedQuery query = null;
        
        try {
        	_conn = DB_DELEGATE.acquireDBReadConnection();

            GenericList<LocalKeyGenerator> result = new GenericList<LocalKeyGenerator>();
            try {
                // Pages through every row ordered by first_id, with skip and take handed to
                // ManagedQuery.prepare; each row becomes a new object sharing this generator's
                // delegate, table and batch size.
                String _selectSQL = " x.\"first_id\",x.\"last_id\",x.\"next_id\",x.\"remote_id\",x.\"batch_id\" from ";
                 _selectSQL = _selectSQL + "\"" + TABLE_NAME + "\"";
                String _orderbySQL = "x.\"first_id\"";
                _selectSQL = _selectSQL + " x" + " order by " + _orderbySQL;
                _selectSQL = "select " + _selectSQL;
                query = ManagedQuery.prepare(_conn,_selectSQL,skip, take);
                StatementWrapper ps = query.getStatement();
                ResultSetWrapper rs = query.execute();
                
                int count = 0;
                while (ResultUtil.next(rs)) {                    
                	LocalKeyGenerator entity = new LocalKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
                    entity.bind(rs);
                    count++;
                    result.add(entity);
                }
                _selectSQL = null;
            }
            catch (PersistenceException ex) {
                throw ex;
            }
            return result;
        }
        finally {
            if (query != null) {
                query.close();
            }
            if (_conn !=  null) {
                DB_DELEGATE.releaseDBConnection();
            }
        }
    }
    
	public GenericList<LocalKeyGenerator>  findAll() {
		// Uses skip 0 and take 999999 as the limit for reading every row.
		return findAll(0, 999999);
	}
    
    public long generateSurrogateKey() {
    	// A generator built without a delegate borrows the one registered in kgMap under PKG.
    	if (DB_DELEGATE == null) {
    		DB_DELEGATE = getInstance(PKG).DB_DELEGATE;
    	}
    	LocalKeyGenerator batch = ID_BATCH;
    	
    	long id = 0;
		synchronized (batch) {
			// Copies this generator's settings onto the shared instance so nextBatch reserves from
			// this generator's table with its batch size.
			batch.DB_DELEGATE = DB_DELEGATE;
			batch.BATCH_SIZE = BATCH_SIZE;
			batch.TABLE_NAME = TABLE_NAME;
			batch.PKG = PKG;
			// A batchId of 0 means no block has been reserved yet, and nextId past lastId means
			// the block is used up; either way a new block is reserved. With BATCH_SIZE 100 the
			// first call reserves 1 to 100 and returns 1, later calls return 2, 3 and so on, and
			// after 100 is handed out nextId 101 exceeds lastId 100, so the next call reserves
			// again.
			if ((batch.getBatchId() == 0)
					|| (batch.getNextId() > batch.getLastId())) {
				batch.nextBatch();
				// Setting batchId to 1 keeps the zero test above from firing again once a block
				// exists.
				batch.setBatchId(1L);
			}
			long nextId = batch.getNextId();
			batch.setNextId(nextId + 1);
			id = nextId;
		}
    	return id;
    }    
    public void saveBatch() {
    	// Writes the shared instance's current field values back through update inside a
    	// transaction, committing when update returns and rolling back when it throws.
    	ConnectionWrapper _conn = DB_DELEGATE.acquireDBWriteConnection();
    	LocalKeyGenerator batch = ID_BATCH;
    	synchronized(batch){
    		boolean ok = false;
    		LocalTransaction tran = null;
    		try{
				tran = _conn.beginTransaction();
				batch.update();
				ok = true;
    		}finally{
    			if(ok){
    				tran.commit();
    			}else{
    				if(tran != null){
    					tran.rollback();
    				}
    			}
    		}
    	}
    }    
    public void nextBatch() {
    	// Reserves a block under the delegate's lock: the counter row with remoteId "*" and
    	// batchId 1 holds the next free id for all blocks, and this object receives the reserved
    	// range as firstId to lastId, with nextId at its start.
    	synchronized (DB_DELEGATE) {
			ConnectionWrapper _conn = DB_DELEGATE.acquireDBWriteConnection();
			LocalTransaction tran = _conn.beginTransaction();
			LocalKeyGeneratorPK pk = new LocalKeyGeneratorPK();
			pk.setRemoteId("*");
			pk.setBatchId(1);

			LocalKeyGenerator batch = find(pk);
			// With no counter row yet, the row is created with nextId 1 + BATCH_SIZE so the first
			// block is 1 to BATCH_SIZE; with BATCH_SIZE 100 the row holds 101 and this object gets
			// 1 to 100.
			if (batch == null) {
				batch = new LocalKeyGenerator(DB_DELEGATE, TABLE_NAME,
						BATCH_SIZE);
				batch.setRemoteId(pk.getRemoteId());
				batch.setBatchId(pk.getBatchId());
				batch.setFirstId(1);
				batch.setNextId(1 + BATCH_SIZE);
				batch.setLastId(Integer.MAX_VALUE);
				batch.save();
				setRemoteId("*");
				setBatchId(1);
				setFirstId(1);
				setNextId(1);
				setLastId(BATCH_SIZE);
			} else {
				// Moves the row's nextId forward by BATCH_SIZE and gives this object the skipped
				// range; with the row at 101 and BATCH_SIZE 100, the row becomes 201 and this
				// object gets 101 to 200.
				long next = batch.getNextId();
				long newNext = next + BATCH_SIZE;
				batch.setNextId(newNext);
				batch.save();
				setFirstId(next);
				setNextId(next);
				setLastId(newNext - 1);
			}
			// Commits the counter row change made by save above.
			tran.commit();
    	}
    }
    public static LocalKeyGenerator __fromJSON(final Object _json) {
        return fromJSON(_json);
    }
    static LocalKeyGenerator fromJSON(final Object _json) {
        // Returns null for null input; otherwise the argument must be a JsonObject, and the result
        // is a fresh object with _isNew still true.
        if (_json == null) return null;
        final LocalKeyGenerator _obj = new LocalKeyGenerator();
        _obj._fromJSON((com.sybase.afx.json.JsonObject) _json);
        return _obj;
    }
    void _fromJSON(final com.sybase.afx.json.JsonObject _json) {
        // Reads the same five keys that _toJSON writes.
        __firstId = _json.getLong("firstId");
        __lastId = _json.getLong("lastId");
        __nextId = _json.getLong("nextId");
        __remoteId = _json.getString("remoteId");
        __batchId = _json.getLong("batchId");
    }
    public static com.sybase.afx.json.JsonObject __toJSON(
        final LocalKeyGenerator _object
    ) {
        return toJSON(_object);
    }
    static com.sybase.afx.json.JsonObject toJSON(
        final LocalKeyGenerator _object
    ) {
        return toJSON(_object, false);
    }
    static com.sybase.afx.json.JsonObject toJSON(
        final LocalKeyGenerator _object,
        final boolean buildGraph
    ) {
        if (_object == null) return null;
        return _object._toJSON(buildGraph);
    }
    com.sybase.afx.json.JsonObject _toJSON() {
        return _toJSON(false);
    }
    com.sybase.afx.json.JsonObject _toJSON(final boolean buildGraph) {
        final com.sybase.afx.json.JsonObject _json = new com.sybase.afx.json.JsonObject();
        // The counters are boxed as Long, and remoteId is stored as given, possibly null.
        _json.put("firstId", new Long(getFirstId()));
        _json.put("lastId", new Long(getLastId()));
        _json.put("nextId", new Long(getNextId()));
        _json.put("remoteId", getRemoteId());
        _json.put("batchId", new Long(getBatchId()));
        return _json;
    }
    public static GenericList<LocalKeyGenerator> __fromJSONList(final Object array) {
        return fromJSONList(array);
    }    
    public static com.sybase.afx.json.JsonArray __toJSONList(final GenericList<LocalKeyGenerator> array) {
        return toJSONList(array);        
    }    
    static GenericList<LocalKeyGenerator> fromJSONList(final Object array) {
        final com.sybase.afx.json.JsonArray _array = (com.sybase.afx.json.JsonArray)array;
            final GenericList<LocalKeyGenerator> _list;
            // A null array gives a null list; each element must be a JsonObject and keeps its
            // position.
            if (_array == null) {
                _list = null;
            }
            else {
                final int _size = _array.size();
                _list = new GenericList<LocalKeyGenerator>(_size);
            for (final Object o : _array) {
                _list.add(fromJSON((com.sybase.afx.json.JsonObject)o));
            }
        }
        return _list;
    }
    static com.sybase.afx.json.JsonArray toJSONList(
        final GenericList<LocalKeyGenerator> _list
    ) {
        return toJSONList(_list, false);
    }
    static com.sybase.afx.json.JsonArray toJSONList(
        final GenericList<LocalKeyGenerator> _list, 
        final boolean buildGraph
    ) {
        final com.sybase.afx.json.JsonArray array;
        // A null list gives a null array, and a null element becomes a null entry because toJSON
        // returns null for it.
        if (_list == null) {
            array = null;
        }
        else {
            array = new com.sybase.afx.json.JsonArray(_list.size());
            for (final LocalKeyGenerator o : _list) {
                array.add(toJSON(o, buildGraph));
            }
        }
        return array;
    }
    
}
