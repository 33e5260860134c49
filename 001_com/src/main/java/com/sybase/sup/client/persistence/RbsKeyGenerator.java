/*
 * Persists rows of a key generator table whose key is a remote id plus a batch id, each row
 * holding a first, last and next id, and hands out surrogate keys from those rows. Instances track
 * new, dirty and deleted flags: setters raise the dirty flag only on a real change, bind and the
 * write methods clear it, and save picks insert or update from them. Every database method borrows
 * a connection from the delegate and releases it in a finally block. Key generation reads all rows
 * ordered by first id and takes ids from the first row with room, caching blocks of ids through a
 * static pointer shared by all instances. Rows also round-trip through JSON objects whose _op
 * field carries the flags.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.ConnectionWrapper;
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

//** Key generator table
//**
public class RbsKeyGenerator  {
	/**
	 * Supplies connections and the connection profile; every query and write goes through it, and
	 * find also uses it as its lock object.
	 */
	protected DatabaseDelegate DB_DELEGATE;
	/**
	 * Spliced directly into every SQL string, so it must already be a valid table identifier for
	 * the database.
	 */
	protected String TABLE_NAME;
	/**
	 * Only passed on to each instance created from query results; the methods here never read it
	 * otherwise.
	 */
	protected long BATCH_SIZE;
	/**
	 * Package name used to look up a registered generator whose delegate is borrowed when
	 * DB_DELEGATE is null in delete, update and findAll.
	 */
	protected String PKG;

    /**
     * Number of ids served from memory before next_id is advanced again; a row needs more than
     * this many ids left (next + 100 < last) to use that path.
     */
    private static final int MEMORY_ID_SIZE=100;        //this is for memory IdPool
    /**
     * Position inside the current in-memory block; being static, it is shared by every instance
     * and every table in the process, and is reset to 0 once it reaches MEMORY_ID_SIZE.
     */
    private static int __s_memoryIdPointer = 0;

	/**
	 * Returns the generator stored in kgMap under the package name, or null when there is none;
	 * the read is done under the class lock because kgMap is a plain HashMap.
	 */
	public static RbsKeyGenerator getInstance(String pkg){
		RbsKeyGenerator kg = null;
		synchronized(RbsKeyGenerator.class){
			kg = kgMap.get(pkg);
		}

		return kg;
	}

	/**
	 * Used for every instance built from query results, so each one shares the caller's delegate,
	 * table and batch size.
	 */
	protected RbsKeyGenerator(DatabaseDelegate db, String tableName, long bsize) {
		DB_DELEGATE = db;
		TABLE_NAME = tableName;
		BATCH_SIZE = bsize;
		_init();
	}

	/**
	 * Leaves the delegate and table name unset; fromJSON builds its instances this way.
	 */
	public RbsKeyGenerator() {
		_init();
	}

    protected void _init() {
    }

	/**
	 * A fresh object is new, so save() inserts it; bind, create and update clear the dirty flag,
	 * and only delete sets the deleted flag.
	 */
	protected boolean _isNew = true;
	protected boolean _isDirty = false;
	protected boolean _isDeleted = false;

	public boolean isDirty(){
	  return _isDirty;
	}

	public void setDirty(boolean isDirty){
	  _isDirty = isDirty;
	}

	public boolean isDeleted(){
	  return _isDeleted;
	}

	public boolean isNew(){
	  return _isNew;
	}

    /**
     * Builds a fresh key from the current remoteId and batchId on every call, so equals and
     * hashCode follow those fields; changing either while the object sits in a hashed collection
     * makes it unreachable there.
     */
    public KeyGeneratorPK i_pk(){
      KeyGeneratorPK key = new KeyGeneratorPK();
      key.setRemoteId(getRemoteId());
      key.setBatchId(getBatchId());

      return key;
    }

    public String keyToString() {
      return KeyGeneratorPK.toJSON(i_pk()).toString();
    }

    @Override
    public boolean equals(Object that){
      if(!(that instanceof RbsKeyGenerator))
          return false;

      RbsKeyGenerator other = (RbsKeyGenerator)that;
      if(other == null)
          return false;

      KeyGeneratorPK id = i_pk();
      KeyGeneratorPK otherId = other.i_pk();
      if(id == null || otherId == null)
          return false;

      return id.equals(otherId);
    }

    @Override
    public int hashCode(){
        return i_pk().hashCode();
    }

	private long __firstId;

	public long getFirstId(){
	   return __firstId;
	}

	/**
	 * Each long setter marks the object dirty only when the value actually changes, so setting the
	 * same value again keeps save() from issuing an update.
	 */
	public void setFirstId(long value){
	    if(__firstId != value) {
			_isDirty = true;
	    }
        __firstId = value;
 	}
	private long __lastId;

	public long getLastId(){
	   return __lastId;
	}

	public void setLastId(long value){
	    if(__lastId != value) {
			_isDirty = true;
	    }
        __lastId = value;
 	}
	private long __nextId;

	public long getNextId(){
	   return __nextId;
	}

	public void setNextId(long value){
	    if(__nextId != value) {
			_isDirty = true;
	    }
        __nextId = value;
 	}
	private String __remoteId;

	public String getRemoteId(){
	   return __remoteId;
	}

	/**
	 * Null-aware comparison: dirty is set when exactly one side is null, or when both are non-null
	 * and differ; null replaced by null stays clean.
	 */
	public void setRemoteId(String value){
	    if((__remoteId == null) != (value == null) ||
	        (value != null && !value.equals(__remoteId))) {
			_isDirty = true;
	    }
        __remoteId = value;
 	}
	private long __batchId;

	public long getBatchId(){
	   return __batchId;
	}

	public void setBatchId(long value){
	    if(__batchId != value) {
			_isDirty = true;
	    }
        __batchId = value;
 	}

    //Copy all values from the given object entity
    public void copyAll(RbsKeyGenerator entity){
      // Copies the five columns and the new flag but not the dirty or deleted flags, and bypasses
      // the setters, so no dirty flag is raised.
      _isNew = entity._isNew;
      __firstId = entity.__firstId;
      __lastId = entity.__lastId;
      __nextId = entity.__nextId;
      __remoteId = entity.__remoteId;
      __batchId = entity.__batchId;
    }

    //Refresh the object with the database
    public void refresh(){
      // Only rows already stored are reloaded; load throws ObjectNotFoundException when the row
      // has gone, and this object is then left unchanged.
      if(!_isNew){
        RbsKeyGenerator ent = load(i_pk());
        copyAll(ent);
        _isNew = false;
        _isDirty = false;
      }
    }

    /**
     * Runs the given select with remote id and batch id as parameters 1 and 2, and returns a new
     * instance bound to the last matching row, or null when none match. The query is closed and
     * the read connection released in finally, even when the query fails.
     */
    private RbsKeyGenerator _find(KeyGeneratorPK id, String sql,
        boolean findOs, boolean findNonPending){
      ConnectionWrapper _conn = null;
      ManagedQuery _managedQuery = null;

      try {
        _conn = DB_DELEGATE.acquireDBReadConnection();
        RbsKeyGenerator _found = null;

        _managedQuery = ManagedQuery.prepare(_conn, sql);
        StatementWrapper _stmt = _managedQuery.getStatement();
        StatementUtil.setString(_conn, _stmt, "remoteId", 1, id.getRemoteId());
        StatementUtil.setLong(_conn, _stmt, "batchId", 2, id.getBatchId());
        ResultSetWrapper _rs = _stmt.executeQuery();

        int n = 0;
        while(ResultUtil.next(_rs)){
          _found = new RbsKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
          _found.bind(_rs);
          n++;
        }

        return _found;
      } catch(PersistenceException _ex){
        throw _ex;
      } finally {
    	if(_managedQuery != null) {
    	    _managedQuery.close();
    	}
        if(_conn != null) {
            DB_DELEGATE.releaseDBConnection();
        }
      }
    }

    /**
     * Holds the delegate's monitor, so finds on the same delegate don't interleave; the column
     * order of this select must match the positions bind reads.
     */
    public RbsKeyGenerator find(KeyGeneratorPK id){
      synchronized (DB_DELEGATE) {
        String sql = null;

        sql = "select \"first_id\",\"last_id\",\"next_id\",\"remote_id\",\"batch_id\" from "
              + TABLE_NAME
              + " where \"remote_id\"=? and \"batch_id\"=?";

        return _find(id, sql, false /*findOs*/, false /*findNonPending*/);
      }
    }

    /**
     * Reads columns by position, 1 to 5, in the order first, last, next, remote, batch, so every
     * select feeding it must list them that way; afterwards the object counts as stored and clean.
     */
    protected void bind(ResultSetWrapper _rs){
       __firstId = ResultUtil.getLong(_rs, "firstId", 1);
       __lastId = ResultUtil.getLong(_rs, "lastId", 2);
       __nextId = ResultUtil.getLong(_rs, "nextId", 3);
       __remoteId = ResultUtil.getString(_rs, "remoteId", 4);
       __batchId = ResultUtil.getLong(_rs, "batchId", 5);
       _isNew = false;
       _isDirty = false;
    }

   //Load the object by pk
   public RbsKeyGenerator load(KeyGeneratorPK id){
      RbsKeyGenerator _ent = find(id);

      if(_ent == null){
        throw new ObjectNotFoundException(22400);
      }

      return _ent;
   }

   //Check the state of the object and perform the corresponding action
   public void save(){
     // New objects are inserted and stored dirty ones updated; clean stored objects cause no SQL
     // at all.
     if(_isNew){
       create();
     }else if(_isDirty){
       update();
     }
   }

   //Find and copy the object
   public RbsKeyGenerator merge(RbsKeyGenerator entity){
      // A miss means the copy will be inserted, a hit means it overwrites the stored row; the
      // caller's entity is left untouched and the saved copy is returned.
      RbsKeyGenerator ent = find(entity.i_pk());
      boolean isNewRow = (ent == null);
      if(ent == null){
        ent = new RbsKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
      }

      // The copy includes _isNew, so whether a row was found decides again between insert and
      // update.
      ent.copyAll(entity);
      ent._isNew = isNewRow;
      // Forced dirty so that an existing row is always updated, since copyAll bypassed the
      // setters.
      ent._isDirty = true;
      ent.save();

      return ent;
   }

   /**
    * Binds all five fields of the given object in the column order of the insert and runs it; the
    * statement is closed even when binding or execution fails.
    */
   private void createBySQL(ConnectionWrapper _conn, String sql,
        RbsKeyGenerator __theObject)
        throws Exception {

      ManagedStatement _managedStatement =
          ManagedStatement.prepare(_conn, sql);
      try {
        StatementWrapper _stmt = _managedStatement.getStatement();

        StatementUtil.setLong(_conn, _stmt, "firstId", 1, __theObject.getFirstId());
        StatementUtil.setLong(_conn, _stmt, "lastId", 2, __theObject.getLastId());
        StatementUtil.setLong(_conn, _stmt, "nextId", 3, __theObject.getNextId());
        StatementUtil.setString(_conn, _stmt, "remoteId", 4, __theObject.getRemoteId());
        StatementUtil.setLong(_conn, _stmt, "batchId", 5, __theObject.getBatchId());
	    _managedStatement.execute();
      } finally {
        if(_managedStatement != null) {
            _managedStatement.close();
        }
      }
   }

   /**
    * Any failure, checked or not, is rethrown as PersistenceException 21012 with the cause
    * attached, and the flags change only after the insert succeeds.
    */
   public void create(){
      ConnectionWrapper _conn = null;
      try {
           _conn = DB_DELEGATE.acquireDBWriteConnection();

          createBySQL(_conn,
              "insert "
              + TABLE_NAME
              + " (\"first_id\",\"last_id\",\"next_id\",\"remote_id\",\"batch_id\") values (?,?,?,?,?)",
              this);

        _isNew = false;
        _isDeleted = false;
        _isDirty = false;
      } catch(Exception _ex) {
        throw new PersistenceException(21012, _ex.toString(), _ex);
      } finally {
          if(_conn != null) {
              DB_DELEGATE.releaseDBConnection();
          }
      }
   }

    /**
     * Deletes the row matching this object's remote id and batch id, then marks the object deleted
     * and not new; the dirty flag is left as it was.
     */
    public void delete(){
      if (DB_DELEGATE == null) {
        // Without a delegate, as with an instance from fromJSON, the delegate of the generator
        // registered for PKG is borrowed and kept.
        DB_DELEGATE = RbsKeyGenerator.getInstance(PKG).DB_DELEGATE;
      }

      ConnectionWrapper _conn = null;
      ManagedStatement _deleteStatement = null;

      try {
          _conn = DB_DELEGATE.acquireDBWriteConnection();

          String _deleteSQL = "delete " + TABLE_NAME
              + " where \"remote_id\"=? and \"batch_id\"=?";
          _deleteStatement = ManagedStatement.prepare(_conn, _deleteSQL);
          StatementWrapper _stmt = _deleteStatement.getStatement();
          StatementUtil.setString(_conn, _stmt, "remoteId", 1, getRemoteId());
          StatementUtil.setLong(_conn, _stmt, "batchId", 2, getBatchId());
          _deleteStatement.execute();

          _isNew = false;
          _isDeleted = true;
	    } catch(PersistenceException _ex) {
	      throw(_ex);
	    } finally {
	      if(_deleteStatement != null) {
	          _deleteStatement.close();
	      }
	      if(_conn != null) {
	          DB_DELEGATE.releaseDBConnection();
	      }
	    }
    }

    /**
     * The key columns are only matched, never written, so changing remoteId or batchId and then
     * saving targets a different row.
     */
    public void update(){
      if (DB_DELEGATE == null) {
        DB_DELEGATE = RbsKeyGenerator.getInstance(PKG).DB_DELEGATE;
      }
      
      ConnectionWrapper _conn = null;
      ManagedStatement _managedStatement = null;

      try {
          int idx;
          _conn = DB_DELEGATE.acquireDBWriteConnection();

          String _updateSQL = "update " + TABLE_NAME
              + " set \"first_id\"=?,\"last_id\"=?,\"next_id\"=? where \"remote_id\"=? and \"batch_id\"=?";
          _managedStatement = ManagedStatement.prepare(_conn, _updateSQL);
          StatementWrapper _stmt = _managedStatement.getStatement();

          // Parameter positions follow the SQL: the three set columns are 1 to 3, then the key is
          // 4 and 5.
          idx = 0;
          StatementUtil.setLong(_conn, _stmt, "firstId", ++idx, getFirstId());
          StatementUtil.setLong(_conn, _stmt, "lastId", ++idx, getLastId());
          StatementUtil.setLong(_conn, _stmt, "nextId", ++idx, getNextId());
	      StatementUtil.setString(_conn, _stmt, "remoteId", ++idx, getRemoteId());
	      StatementUtil.setLong(_conn, _stmt, "batchId", ++idx, getBatchId());
	      _managedStatement.execute();

          _isNew = false;
          _isDirty = false;
          _isDeleted = false;
	    } catch(PersistenceException _ex) {
	      throw(_ex);
	    } finally {
	      if(_managedStatement != null) {
	          _managedStatement.close();
	      }
	      if(_conn != null) {
	          DB_DELEGATE.releaseDBConnection();
	      }
	    }
    }

    //Find all the objects
    public GenericList<RbsKeyGenerator> findAll(int skip, int take) {
       // Uses the same delegate fallback as delete; ordering by first_id decides which row key
       // generation and initSync look at first.
       if (DB_DELEGATE == null) {
           DB_DELEGATE = RbsKeyGenerator.getInstance(PKG).DB_DELEGATE;
       }

       ConnectionWrapper _conn = null;
       ManagedQuery _managedQuery = null;

       try {
           _conn = DB_DELEGATE.acquireDBReadConnection();
           GenericList<RbsKeyGenerator> result = new GenericList<RbsKeyGenerator>();
           try {
               //Select all the columns
               String _selectSQL = "select x.\"first_id\",x.\"last_id\",x.\"next_id\",x.\"remote_id\",x.\"batch_id\" from "
                       + TABLE_NAME + " x order by x.\"first_id\"";
               // skip and take are passed to ManagedQuery.prepare to page the result.
               _managedQuery = ManagedQuery.prepare(_conn, _selectSQL, skip, take);
               _managedQuery.getStatement();

               ResultSetWrapper _rs = _managedQuery.execute();

               int n = 0;
               while(ResultUtil.next(_rs)){
                 RbsKeyGenerator entity = new RbsKeyGenerator(DB_DELEGATE, TABLE_NAME, BATCH_SIZE);
                 entity.bind(_rs);
                 n++;
                 result.add(entity);
               }

               _selectSQL = null;

          } catch(PersistenceException _ex) {
             throw(_ex);
          } finally {
        	if(_managedQuery != null) {
        	    _managedQuery.close();
        	}
        }

        return result;
      } finally {
          if(_conn != null) {
              DB_DELEGATE.releaseDBConnection();
          }
      }
    }

	/**
	 * Pages from row 0 with a take of 999999.
	 */
	public GenericList<RbsKeyGenerator> findAll() {
	    return findAll(0, 999999);
	}

    /**
     * Reads the profile property allowConcurrentWrite, compared case-insensitively with true; only
     * when it is set does the call serialize on the class lock, otherwise no lock is taken here.
     */
    public long generateSurrogateKey() {
        boolean allowConcurrentWrite = false;
        String strValue = DB_DELEGATE.getConnectionProfile().getProperty(
                "allowConcurrentWrite");
        if(strValue != null && strValue.length() > 0) {
            if(strValue.toLowerCase().equals("true")) {
                allowConcurrentWrite = true;
            }
        }

        if(allowConcurrentWrite) {
            synchronized(RbsKeyGenerator.class) {
                return _generateSurrogateKey();
            }
        }else {
            return _generateSurrogateKey();
        }
    }

    //compute next available unique number.
    private long _generateSurrogateKey() {
        // Scans rows ordered by first_id and uses the first one that still has ids. With more than
        // MEMORY_ID_SIZE ids left it serves from a block of 100: when the shared pointer is 0 it
        // writes next_id 100 ahead, then returns next plus the incremented pointer. Example: next
        // 1000, last 5000, pointer 0 stores next_id 1100 and returns 1001. If the pointer has
        // reached 100, next is first advanced by 100 and the pointer reset, so next 1100 stores
        // 1200 and returns 1201.
        DB_DELEGATE.acquireDBWriteConnection();
        try {
            GenericList<RbsKeyGenerator> __list = findAll();
            Iterator<RbsKeyGenerator> it = __list.iterator();

            while(it.hasNext()) {
                RbsKeyGenerator __o = it.next();

                long last = __o.getLastId();
                long next = __o.getNextId();

                if(next + MEMORY_ID_SIZE < last) {
                    //go ahead to update it with batch
                    boolean outOfRange = false;
                    if( __s_memoryIdPointer >= MEMORY_ID_SIZE ) {
                        outOfRange = true;
                        next += MEMORY_ID_SIZE;
                        __s_memoryIdPointer = 0;
                    }

                    //each MEMORY_ID_SIZE times, allocate new ID range
                    if( __s_memoryIdPointer == 0 ) {
                        if(outOfRange) {
                            __o.setNextId(next);
                        }else {
                            __o.setNextId(next + MEMORY_ID_SIZE);
                        }

                        __o.update();

                        //this is RBS table and regard it as non-operation-replay table
                        DB_DELEGATE.addNonOperationReplayTableCount(1 + 1);
                    }

                    __s_memoryIdPointer++;
                    return next+__s_memoryIdPointer;
                } else if(next <= last) {
                    next = last;
                    __o.setNextId(next + 1);
                    __o.update();
                    return next;
                }
            }
        }finally {
            DB_DELEGATE.releaseDBConnection();
        }

        // Reached when the table is empty or every row has next beyond last, including placeholder
        // rows with last id -1 and next id 0.
        throw new SynchronizeRequiredException(23501,
                "Illegal key generator status: the key generator must be populated first.");
    }

    /**
     * Applies the same allowConcurrentWrite check and class-lock choice as generateSurrogateKey.
     */
    public boolean initSync() {
        boolean allowConcurrentWrite = false;
        String strValue = DB_DELEGATE.getConnectionProfile().getProperty(
                "allowConcurrentWrite");
        if(strValue != null && strValue.length() > 0) {
            if(strValue.toLowerCase().equals("true")) {
                allowConcurrentWrite = true;
            }
        }

        if(allowConcurrentWrite) {
            synchronized(RbsKeyGenerator.class) {
                return _initSync();
            }
        }else {
            return _initSync();
        }
    }

    /*
     * key generator is getting ready for entity insert.
     * return true when it has populated, or need populate the key generator now.
     */
    private boolean _initSync() {
        // Runs inside a local transaction that commits only when ok is set and rolls back
        // otherwise. An empty table gets two placeholder rows with remote id ".", batch ids 1 and
        // 2 and last id -1. With exactly four rows, those still at last id -1 are deleted before
        // the table is reread. The result is true when the lowest first_id row is a placeholder or
        // used up (next > last), and false while it still has ids.
        DB_DELEGATE.acquireDBWriteConnection();
        ConnectionWrapper conn = null;
        LocalTransaction tran = null;
        boolean ok = false;
        try {
            conn = DB_DELEGATE.acquireDBWriteConnection();
            tran = conn.beginTransaction();
            GenericList<RbsKeyGenerator> list = findAll();
            int size = list.size();
            if(size == 0) {
                // first-time setup
                RbsKeyGenerator batchOne = new RbsKeyGenerator(DB_DELEGATE, TABLE_NAME,
                        BATCH_SIZE);
                batchOne.setRemoteId(".");
                batchOne.setBatchId(1);
                batchOne.setLastId(-1);
                batchOne.create();

                RbsKeyGenerator batchTwo = new RbsKeyGenerator(DB_DELEGATE, TABLE_NAME,
                        BATCH_SIZE);
                batchTwo.setRemoteId(".");
                batchTwo.setBatchId(2);
                batchTwo.setLastId(-1);
                batchTwo.create();

                ok = true;
                // ok is set before returning, so the finally block commits both inserts.
                return true;

            } else {

                if (size == 4) {
                    Iterator<RbsKeyGenerator> it = list.iterator();
                    while (it.hasNext()) {
                        RbsKeyGenerator item = it.next();
                        if (item.getLastId() == -1) {
                            item.delete();
                        }
                    }

                    list = findAll();
                }

                // Only the row with the lowest first_id decides the result.
                RbsKeyGenerator batch = list.item(0);
                ok = true;

                long last = batch.getLastId();
                long next = batch.getNextId();
                return last == -1 || next > last;
            }
        } catch(PersistenceException ex) {
            ok = false;
            throw ex;
        } finally {
            if(tran != null) {
                if(ok) {
                    tran.commit();
                }else {
                    tran.rollback();
                }
            }
            DB_DELEGATE.releaseDBConnection();
        }
    }

	/**
	 * Returns null, not an empty list.
	 */
	public GenericList<LogRecord> getLogRecords(){
	  return null;
	}

    public static RbsKeyGenerator __fromJSON(Object _json) {
        return fromJSON(_json);
    }

    /**
     * Null input gives null; anything else must be a JsonObject, or the cast throws
     * ClassCastException. The result has no delegate or table.
     */
    static RbsKeyGenerator fromJSON(Object _json){

      if(_json == null){
        return null;
      }

      RbsKeyGenerator _obj = new RbsKeyGenerator();
      _obj._fromJSON((JsonObject)_json);

      return _obj;
    }

    /**
     * Flags come from the _op character: C means new, U dirty, D deleted, and any other value
     * leaves all three false.
     */
    void _fromJSON(JsonObject _json){
       __firstId = _json.getLong("firstId");
       __lastId = _json.getLong("lastId");
       __nextId = _json.getLong("nextId");
       __remoteId = _json.getString("remoteId");
       __batchId = _json.getLong("batchId");

       char op = _json.getChar("_op");
       _isNew    = (op == 'C');
       _isDirty  = (op == 'U');
       _isDeleted= (op == 'D');
    }

    public static JsonObject __toJSON(RbsKeyGenerator _object) {
		return toJSON(_object);
    }

    static JsonObject toJSON(RbsKeyGenerator _object){
       return toJSON(_object, false);
    }

    static JsonObject toJSON(RbsKeyGenerator _object, boolean __buildGraph){

      if(_object == null){
          return null;
      }

	  return _object._toJSON(__buildGraph);
    }

    JsonObject _toJSON(){
       return _toJSON(false);
    }

    /**
     * _op is chosen by precedence: new, then dirty, then deleted, otherwise N; a new object that
     * is also dirty is therefore written as C.
     */
    JsonObject _toJSON(boolean __buildGraph){
       JsonObject _json = new JsonObject();

       _json.put("firstId", new Long(getFirstId()));
       _json.put("lastId", new Long(getLastId()));
       _json.put("nextId", new Long(getNextId()));
       _json.put("remoteId", getRemoteId());
       _json.put("batchId", new Long(getBatchId()));
       char op = 'N';
       if(isNew()){
         op = 'C';
       }else if(isDirty()){
         op = 'U';
       }else if(isDeleted()){
         op = 'D';
       }

       _json.put("_op", op);

       return _json;
    }

    public static GenericList<RbsKeyGenerator> __fromJSONList(Object __array) {
        return fromJSONList(__array);
    }

    /**
     * A null array maps to a null list, not an empty one; each element is cast to JsonObject and
     * converted in order.
     */
    static GenericList<RbsKeyGenerator> fromJSONList(Object __array){

      JsonArray _array = (JsonArray)__array;
      GenericList<RbsKeyGenerator> _list;
      if(_array == null){
        _list = null;
      }else{
        int _size = _array.size();
        _list = new GenericList<RbsKeyGenerator>(_size);
        for(Object __o : _array)
        {
          _list.add(fromJSON((JsonObject)__o));
        }
      }
      return _list;
    }

    public static JsonArray __toJSONList(GenericList<RbsKeyGenerator> __array) {
		return toJSONList(__array);
    }

    static JsonArray toJSONList(GenericList<RbsKeyGenerator> _list){
       return toJSONList(_list, false);
    }

    /**
     * A null list gives null; null elements become null entries, because toJSON returns null for
     * them.
     */
    static JsonArray toJSONList(GenericList<RbsKeyGenerator> _list, boolean __buildGraph){

      JsonArray array;
      if(_list == null){
        array = null;
      }else{
        array = new JsonArray(_list.size());
        Iterator<RbsKeyGenerator> it = _list.iterator();
        while(it.hasNext())
        {
          RbsKeyGenerator __o = it.next();
          array.add(toJSON(__o, __buildGraph));
        }
      }
      return array;
    }

    //Static members
	protected static final Map<String, RbsKeyGenerator> kgMap = new HashMap<String, RbsKeyGenerator>();
}
