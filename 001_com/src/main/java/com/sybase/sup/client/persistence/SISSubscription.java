/*
 * Holds one row of the sup_sis_subscription table and moves it between memory, the database and
 * JSON. A row is keyed by domain, package, sync group and client id. The finders build fresh
 * instances through bind, and save chooses create or update from the _isNew and _isDirty flags.
 * Those flags are kept by the setters, bind, the write methods and the JSON reader. Every database
 * method takes a connection from the DatabaseDelegate given at construction and releases it in a
 * finally block. Instances made by the no-argument constructor, as fromJSON makes them, carry no
 * delegate.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.DatabaseBase;
import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonValue;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.collections.ObjectList;
import com.sybase.collections.StringList;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.DefaultCallbackHandler;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.persistence.SynchronizationGroup;

public class SISSubscription
{
 	/**
 	 * Set only by the protected constructor; every query and write gets its connection through it,
 	 * and find also locks on it.
 	 */
 	protected DatabaseDelegate DB_DELEGATE;

 	// Constants for each column's name, for internal use only
 	private static final String COL_NAME_0	= "deviceId";
 	/**
 	 * Each name is passed with an explicit 1-based position: COL_NAME_n goes with position n+1 in
 	 * bind and createBySQL, and the last four go with positions 1 to 4 in the key lookups and
 	 * delete.
 	 */
 	private static final String COL_NAME_1	= "username";
 	private static final String COL_NAME_2	= "appname";
 	private static final String COL_NAME_3	= "enable";
 	private static final String COL_NAME_4	= "adminLock";
 	private static final String COL_NAME_5	= "interval";
 	private static final String COL_NAME_6	= "protocol";
 	private static final String COL_NAME_7	= "address";
 	private static final String COL_NAME_8	= "domain";
 	private static final String COL_NAME_9	= "package";
 	private static final String COL_NAME_10	= "syncGroup";
 	private static final String COL_NAME_11	= "clientId";

	/**
	 * Key fields stay null until a setter, bind, copyAll or _fromJSON fills them.
	 */
	private String __deviceId;
	private String __username;
	/**
	 * Defaults for a new object: appname and protocol start from fixed strings, the two flags
	 * start false and interval starts at 0, each converted through JsonValue.
	 */
	private String __appname = JsonValue.getString("sup");
	private boolean __enable = JsonValue.getBoolean("false");
	private boolean __adminLock = JsonValue.getBoolean("false");
	private int __interval = JsonValue.getInt(new NumberValue("0"));
	private String __protocol = JsonValue.getString("TCN");
	private String __address;
	private String __domain;
	private String __package;
	private String __syncGroup;
	private String __clientId;


	/**
	 * Leaves the delegate null; fromJSON uses this because it only fills fields.
	 */
	public SISSubscription()
	{
	}

    /**
     * Used by the finders and merge so that the objects they return can be saved or refreshed
     * later.
     */
    protected SISSubscription(DatabaseDelegate delegate)
    {
      DB_DELEGATE = delegate;
    }

	//Boolean Flag indicates that the current object is a new one
    protected boolean _isNew = true;

    //Boolean Flag indicates that one or more changes are made to the loaded object
    protected boolean _isDirty = false;

    //Boolean flag indicates that the current object is marked for deletion
    protected boolean _isDeleted = false;

    public boolean isDirty()
	{
	  	return _isDirty;
	}

	/**
	 * Sets the flag directly; while it is false, save skips the update for a stored object.
	 */
	public void setDirty(boolean isDirty)
	{
 		_isDirty = isDirty;
	}
	public boolean isDeleted()
	{
	  	return _isDeleted;
	}
	public boolean isNew()
	{
	    return _isNew;
	}

	/**
	 * Builds a new key from the four primary-key fields on each call, so a setter change to one of
	 * those fields shows up in the next key.
	 */
	public SISSubscriptionKey _pk()
	{
		SISSubscriptionKey _key = new SISSubscriptionKey();

		_key.setDomain(getDomain());
		_key.setPackage(getPackage());
		_key.setSyncGroup(getSyncGroup());
		_key.setClientId(getClientId());
    	return _key;
	}

	/**
	 * Serializes the freshly built key through SISSubscriptionKey.toJSON and returns its text.
	 */
	public String keyToString()
	{
		return SISSubscriptionKey.toJSON(_pk()).toString();
	}

	/**
	 * Equality depends only on the four key fields, not on the other fields or the flags; any
	 * object that is not a SISSubscription, including null, is unequal.
	 */
	@Override
	public boolean equals(Object that)
	{
		if (!(that instanceof SISSubscription))
    		return false;

		SISSubscription other = (SISSubscription)that;

		if (other == null)
			return false;

		SISSubscriptionKey ownKey = _pk();
    	SISSubscriptionKey otherKey = other._pk();

    	if (ownKey == null || otherKey == null)
    		return false;
    	return ownKey.equals(otherKey);
	}

	/**
	 * Hashes only the key, the same fields equals compares.
	 */
	@Override
	public int hashCode()
 	{
 		try
 		{
 			return _pk().hashCode();
 		}
 		catch (Exception ignore)
 		{
 		}

		// Reached only when building or hashing the key above throws; it builds the same key again
		// and hashes it.
		SISSubscriptionKey _key = new SISSubscriptionKey();
		_key.setDomain(getDomain());
		_key.setPackage(getPackage());
		_key.setSyncGroup(getSyncGroup());
		_key.setClientId(getClientId());
    	return _key.hashCode();
	}


    public String getDeviceId() { return __deviceId; }


    public void setDeviceId(String value)
    {

		// Marks dirty only on a real change: the first test catches null to non-null or back, the
		// second catches two unequal non-null strings. Old "a" and new "a" leave the flag alone;
		// old null and new "a" set it. No setter ever clears the flag.
		if ((__deviceId == null) != (value == null) || (value != null && !value.equals(__deviceId)))
    		_isDirty = true;

    	__deviceId = value;
    }


    public String getUsername() { return __username; }


    public void setUsername(String value)
    {

		if ((__username == null) != (value == null) || (value != null && !value.equals(__username)))
    		_isDirty = true;

    	__username = value;
    }


    public String getAppname() { return __appname; }


    public void setAppname(String value)
    {

		if ((__appname == null) != (value == null) || (value != null && !value.equals(__appname)))
    		_isDirty = true;

    	__appname = value;
    }


    public boolean getEnable() { return __enable; }


    public void setEnable(boolean value)
    {

		// Primitive fields cannot be null, so a plain != is enough.
		if (__enable != value)
    		_isDirty = true;

    	__enable = value;
    }


    public boolean getAdminLock() { return __adminLock; }


    public void setAdminLock(boolean value)
    {

		if (__adminLock != value)
    		_isDirty = true;

    	__adminLock = value;
    }


    public int getInterval() { return __interval; }


    public void setInterval(int value)
    {

		if (__interval != value)
    		_isDirty = true;

    	__interval = value;
    }


    public String getProtocol() { return __protocol; }


    public void setProtocol(String value)
    {

		if ((__protocol == null) != (value == null) || (value != null && !value.equals(__protocol)))
    		_isDirty = true;

    	__protocol = value;
    }


    public String getAddress() { return __address; }


    public void setAddress(String value)
    {

		if ((__address == null) != (value == null) || (value != null && !value.equals(__address)))
    		_isDirty = true;

    	__address = value;
    }


    public String getDomain() { return __domain; }


    public void setDomain(String value)
    {

		// A changed key field marks the object dirty, but update and delete match rows by the
		// current key, so they then target the row with the new key, not the one that was loaded.
		if ((__domain == null) != (value == null) || (value != null && !value.equals(__domain)))
    		_isDirty = true;

    	__domain = value;
    }


    public String getPackage() { return __package; }


    public void setPackage(String value)
    {

		if ((__package == null) != (value == null) || (value != null && !value.equals(__package)))
    		_isDirty = true;

    	__package = value;
    }


    public String getSyncGroup() { return __syncGroup; }


    public void setSyncGroup(String value)
    {

		if ((__syncGroup == null) != (value == null) || (value != null && !value.equals(__syncGroup)))
    		_isDirty = true;

    	__syncGroup = value;
    }


    public String getClientId() { return __clientId; }


    public void setClientId(String value)
    {

		if ((__clientId == null) != (value == null) || (value != null && !value.equals(__clientId)))
    		_isDirty = true;

    	__clientId = value;
    }


	/**
	 * Copies every field and the new flag from entity but keeps this object's _isDirty, _isDeleted
	 * and delegate; refresh and merge set the flags themselves afterwards.
	 */
	public void copyAll(SISSubscription entity)
	{
		_isNew = entity._isNew;

		__deviceId = entity.__deviceId;
		__username = entity.__username;
		__appname = entity.__appname;
		__enable = entity.__enable;
		__adminLock = entity.__adminLock;
		__interval = entity.__interval;
		__protocol = entity.__protocol;
		__address = entity.__address;
		__domain = entity.__domain;
		__package = entity.__package;
		__syncGroup = entity.__syncGroup;
		__clientId = entity.__clientId;
	}

	/**
	 * Shared by all instances; stays null until a handler is registered or first requested.
	 */
	private static CallbackHandler _callbackHandler = null;

	public static void registerCallbackHandler(CallbackHandler handler)
	{
		_callbackHandler = handler;
	}

	/**
	 * Installs a DefaultCallbackHandler when none is set, so callers get a handler even if none
	 * was registered.
	 */
	public static CallbackHandler getCallbackHandler()
	{
		if (_callbackHandler == null)
			registerCallbackHandler(new DefaultCallbackHandler());
		return _callbackHandler;
	}

	/**
	 * Only stored objects reload. If the row is gone, load throws ObjectNotFoundException before
	 * copyAll runs, so the fields stay as they were. After the copy, both flags are reset because
	 * the object now matches the database.
	 */
	public void refresh()
	{
		if (!_isNew)
		{
			SISSubscription ent = load(_pk());
			copyAll(ent);
			_isNew = false;
			_isDirty = false;
		}
	}

	/**
	 * Binds the key's four parts to the four placeholders in sql, binds each matching row into a
	 * new object and returns the last one, or null when nothing matches.
	 */
	private SISSubscription _find(SISSubscriptionKey id, String sql, boolean findOs, boolean findNonPending)
	{
		ConnectionWrapper _conn = null;
	    ManagedQuery _m_ps = null;

		try
		{
			_conn = DB_DELEGATE.acquireDBReadConnection();
			SISSubscription _rt = null;
			_m_ps = ManagedQuery.prepare(_conn, sql);
               		StatementWrapper ps = _m_ps.getStatement();
			StatementUtil.setString(_conn, ps, COL_NAME_8, 1, id.getDomain());
			StatementUtil.setString(_conn, ps, COL_NAME_9, 2, id.getPackage());
			StatementUtil.setString(_conn, ps, COL_NAME_10, 3, id.getSyncGroup());
			StatementUtil.setString(_conn, ps, COL_NAME_11, 4, id.getClientId());

			ResultSetWrapper _rs = ps.executeQuery();

			int count = 0;
			// The primary key allows at most one match, so the loop binds one object or none.
			while (ResultUtil.next(_rs))
			{
				_rt = new SISSubscription(DB_DELEGATE);
				_rt.bind(_rs);
				count++;
			}


		    return _rt;
		}
		catch (PersistenceException ex)
		{
			throw ex;
		}
		finally
		{
			// The query is closed before the connection is released, even when a
			// PersistenceException propagates.
			if (_m_ps != null) _m_ps.close();
			DB_DELEGATE.releaseDBConnection();
		}

	}

	/**
	 * Locking on the delegate makes finds through the same delegate run one at a time. The twelve
	 * columns are selected in the order bind reads them.
	 */
	public SISSubscription find(SISSubscriptionKey id)
	{
		synchronized (DB_DELEGATE)
		{
			return _find(id,
			  "select \"device_id\",\"user_name\",\"h\",\"i\",\"admin_lock\",\"l\",\"m\",\"n\",\"domain\",\"pkg\",\"sync_group\",\"cid\" from sup_sis_subscription where \"domain\"=? and \"pkg\"=? and \"sync_group\"=? and \"cid\"=?"
			  , false, false);
		}
    }

	/**
	 * Reads columns 1 to 12 in select order, and address is the only nullable read. It then marks
	 * the object as stored and clean, so a later save does nothing until a setter changes a field.
	 */
	protected void bind(ResultSetWrapper rs)
	{
		__deviceId = ResultUtil.getString(rs, COL_NAME_0, 1);
		__username = ResultUtil.getString(rs, COL_NAME_1, 2);
		__appname = ResultUtil.getString(rs, COL_NAME_2, 3);
		__enable = ResultUtil.getBoolean(rs, COL_NAME_3, 4);
		__adminLock = ResultUtil.getBoolean(rs, COL_NAME_4, 5);
		__interval = ResultUtil.getInt(rs, COL_NAME_5, 6);
		__protocol = ResultUtil.getString(rs, COL_NAME_6, 7);
		__address = ResultUtil.getNullableString(rs, COL_NAME_7, 8);
		__domain = ResultUtil.getString(rs, COL_NAME_8, 9);
		__package = ResultUtil.getString(rs, COL_NAME_9, 10);
		__syncGroup = ResultUtil.getString(rs, COL_NAME_10, 11);
		__clientId = ResultUtil.getString(rs, COL_NAME_11, 12);

		_isNew = false;
		_isDirty = false;
	}


	/**
	 * Same as find, but throws ObjectNotFoundException with code 22400 instead of returning null.
	 */
	public SISSubscription load(SISSubscriptionKey id)
	{
		SISSubscription _ent = find(id);

		if (_ent == null)
		{
			throw new ObjectNotFoundException(22400);
		}
		return _ent;
	}

	/**
	 * New objects are inserted, and stored ones are written only when dirty, so saving an
	 * unchanged loaded object makes no database call.
	 */
	public void save()
	{
		if (_isNew)
			create();
		else
		{
			if (_isDirty)
				update();
		}
	}

	/**
	 * Insert-or-update by key. It looks up the stored row, copies all of entity's fields onto it,
	 * forces the dirty flag and saves. If find returns null, isNewRow is true and save calls
	 * create; otherwise save calls update. It returns the merged object, not entity itself.
	 */
	public SISSubscription merge(SISSubscription entity)
	{
		SISSubscription ent = find(entity._pk());
		boolean isNewRow = (ent == null);

		if (ent == null)
		{
			ent = new SISSubscription(DB_DELEGATE);
		}
		ent.copyAll(entity);
		// Set after copyAll, which would otherwise carry over entity's own new flag.
		ent._isNew = isNewRow;
		ent._isDirty = true;
		ent.save();
		return ent;
	}

    /**
     * Binds all twelve fields to positions 1 to 12 in the insert's column order and runs it. The
     * statement is closed even if binding or execution fails; the connection stays with the
     * caller.
     */
    private void createBySQL(ConnectionWrapper _conn, String sql, SISSubscription __theObject) throws Exception
    {
		ManagedStatement _m_ps = ManagedStatement.prepare(_conn, sql);
		try
		{
       	 StatementWrapper ps = _m_ps.getStatement();
			StatementUtil.setString(_conn, ps, COL_NAME_0, 1, __theObject.getDeviceId());
			StatementUtil.setString(_conn, ps, COL_NAME_1, 2, __theObject.getUsername());
			StatementUtil.setString(_conn, ps, COL_NAME_2, 3, __theObject.getAppname());
			StatementUtil.setBoolean(_conn, ps, COL_NAME_3, 4, __theObject.getEnable());
			StatementUtil.setBoolean(_conn, ps, COL_NAME_4, 5, __theObject.getAdminLock());
			StatementUtil.setInt(_conn, ps, COL_NAME_5, 6, __theObject.getInterval());
			StatementUtil.setString(_conn, ps, COL_NAME_6, 7, __theObject.getProtocol());
			StatementUtil.setNullableString(_conn, ps, COL_NAME_7, 8, __theObject.getAddress());
			StatementUtil.setString(_conn, ps, COL_NAME_8, 9, __theObject.getDomain());
			StatementUtil.setString(_conn, ps, COL_NAME_9, 10, __theObject.getPackage());
			StatementUtil.setString(_conn, ps, COL_NAME_10, 11, __theObject.getSyncGroup());
			StatementUtil.setString(_conn, ps, COL_NAME_11, 12, __theObject.getClientId());

			_m_ps.execute();
		}
		finally
		{
			if (_m_ps != null) _m_ps.close();
		}
    }

    /**
     * Inserts this object. Any exception that is not a PersistenceException, from preparing,
     * binding or executing, is wrapped in a PersistenceException with code 21012 that keeps the
     * cause.
     */
    public void create()
    {
        ConnectionWrapper _conn = null;

		try
		{
			_conn = DB_DELEGATE.acquireDBWriteConnection();
			createBySQL(_conn, "insert sup_sis_subscription (\"device_id\",\"user_name\",\"h\",\"i\",\"admin_lock\",\"l\",\"m\",\"n\",\"domain\",\"pkg\",\"sync_group\",\"cid\") values (?,?,?,?,?,?,?,?,?,?,?,?)"
			  , this);
			// Flags change only after a successful insert, so a failed create leaves the object
			// new and the next save tries the insert again.
			_isNew = false;
			_isDeleted = false;
			_isDirty = false;
		}

		catch (PersistenceException pe)
		{
			throw pe;
		}

		catch (Exception ex)
		{
			throw new PersistenceException(21012, ex.toString(), ex);
		}

	    finally
	    {
			// Released only when acquisition returned a connection, so a failed acquire does not
			// lead to a release.
			if (_conn != null) DB_DELEGATE.releaseDBConnection();

	    }
	}


	/**
	 * Removes the row that has this object's current key, then marks the object deleted and not
	 * new; _isDirty keeps its value.
	 */
	public void delete()
	{
        ConnectionWrapper _conn = null;
	    ManagedStatement _m_ps1 = null;

		try
		{
			_conn = DB_DELEGATE.acquireDBWriteConnection();
			_m_ps1 = ManagedStatement.prepare(_conn, "delete sup_sis_subscription where \"domain\"=? and \"pkg\"=? and \"sync_group\"=? and \"cid\"=?");
               		StatementWrapper ps1 = _m_ps1.getStatement();
			StatementUtil.setString(_conn, ps1, COL_NAME_8, 1, getDomain());
			StatementUtil.setString(_conn, ps1, COL_NAME_9, 2, getPackage());
			StatementUtil.setString(_conn, ps1, COL_NAME_10, 3, getSyncGroup());
			StatementUtil.setString(_conn, ps1, COL_NAME_11, 4, getClientId());

			_m_ps1.execute();

			_isNew = false;
			_isDeleted = true;
		}

		catch (PersistenceException ex)
		{
			throw ex;
		}


		finally
		{
			if (_m_ps1 != null) _m_ps1.close();
			if (_conn != null) DB_DELEGATE.releaseDBConnection();
		}
	}


    /**
     * Sets the eight non-key columns at positions 1 to 8 and matches the key at positions 9 to 12.
     * updateIdx goes up once before each bind, so a new column must be bound at the point that
     * matches its place in the SQL.
     */
    public void update()
    {
        ConnectionWrapper _conn = null;
		ManagedStatement _m_ps = null;

		try
		{
			_conn = DB_DELEGATE.acquireDBWriteConnection();

		    _m_ps = ManagedStatement.prepare(_conn, "update sup_sis_subscription set \"device_id\"=?,\"user_name\"=?,\"h\"=?,\"i\"=?,\"admin_lock\"=?,\"l\"=?,\"m\"=?,\"n\"=? where \"domain\"=? and \"pkg\"=? and \"sync_group\"=? and \"cid\"=?");
             	 StatementWrapper ps = _m_ps.getStatement();
		    int updateIdx = 0;

			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_0, updateIdx, getDeviceId());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_1, updateIdx, getUsername());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_2, updateIdx, getAppname());
			updateIdx++;
			StatementUtil.setBoolean(_conn, ps, COL_NAME_3, updateIdx, getEnable());
			updateIdx++;
			StatementUtil.setBoolean(_conn, ps, COL_NAME_4, updateIdx, getAdminLock());
			updateIdx++;
			StatementUtil.setInt(_conn, ps, COL_NAME_5, updateIdx, getInterval());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_6, updateIdx, getProtocol());
			updateIdx++;
			StatementUtil.setNullableString(_conn, ps, COL_NAME_7, updateIdx, getAddress());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_8, updateIdx, getDomain());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_9, updateIdx, getPackage());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_10, updateIdx, getSyncGroup());
			updateIdx++;
			StatementUtil.setString(_conn, ps, COL_NAME_11, updateIdx, getClientId());

			_m_ps.execute();
			// Flags are cleared only after the statement executes; if it throws, the object stays
			// dirty.
			_isNew = false;
			_isDirty = false;
			_isDeleted = false;
		}

		catch (PersistenceException ex)
		{
			throw ex;
		}

		finally
		{
			if (_m_ps != null) _m_ps.close();
			if (_conn != null) DB_DELEGATE.releaseDBConnection();
		}
	}

	/**
	 * Asks the delegate for the group named "unsubscribe"; every instance uses that same name.
	 */
	public SynchronizationGroup getSynchronizationGroup()
	{
		return DB_DELEGATE.getSynchronizationGroup("unsubscribe");
	}

	/**
	 * Reads rows with no filter, and skip and take are passed to ManagedQuery.prepare to limit
	 * them. Each row becomes a new bound object that shares this object's delegate. An empty table
	 * gives an empty list, not null.
	 */
	public ObjectList findAll(int skip, int take)
	{
		ObjectList result = new ObjectList();
		ConnectionWrapper _conn = null;

		ManagedQuery _m_ps = null;

		try
		{
			_conn = DB_DELEGATE.acquireDBReadConnection();

			String _selectSQL = " ss.\"device_id\",ss.\"user_name\",ss.\"h\",ss.\"i\",ss.\"admin_lock\",ss.\"l\",ss.\"m\",ss.\"n\",ss.\"domain\",ss.\"pkg\",ss.\"sync_group\",ss.\"cid\" FROM \"sup_sis_subscription\" ss";
			// The select keyword is added here, so from this point _selectSQL holds a complete
			// statement.
			_selectSQL = "select " + _selectSQL;
			_m_ps = ManagedQuery.prepare(_conn, _selectSQL, skip, take);
			_m_ps.getStatement();
			ResultSetWrapper rs = _m_ps.execute();
			int count = 0;
			while (ResultUtil.next(rs))
			{
				SISSubscription entity = new SISSubscription(DB_DELEGATE);
				entity.bind(rs);
				count++;
				result.add(entity);
			}


			_selectSQL = null;
    	}
  		catch (PersistenceException ex)
  		{
  			throw ex;
  		}
  		finally
		{
			if (_m_ps != null) _m_ps.close();
			DB_DELEGATE.releaseDBConnection();

  		}
		return result;
	}


	/**
	 * Skip 0 with take Integer.MAX_VALUE asks for every row.
	 */
	public ObjectList findAll()
	{
		return findAll(0, Integer.MAX_VALUE);
	}


	public ObjectList getLogRecords()
	{
		return null;
	}


	/**
	 * Public entry to fromJSON for callers outside the package.
	 */
	public static SISSubscription __fromJSON(Object _json)
	{
		return fromJSON(_json);
	}


	/**
	 * Returns null for null input; any other value must be a JsonObject, or the cast throws
	 * ClassCastException.
	 */
	static SISSubscription fromJSON(Object _json)
	{
		if (_json == null)
			return null;

		SISSubscription _obj = new SISSubscription();

		_obj._fromJSON((JsonObject)_json);
		return _obj;
	}


	/**
	 * Reads every field under the same keys _toJSON writes, then rebuilds the flags from the _op
	 * letter. 'C' means new, 'U' means dirty and 'D' means deleted; any other letter, such as 'N',
	 * leaves all three false.
	 */
	void _fromJSON(JsonObject _json)
	{
		__deviceId = _json.getString("deviceId");
		__username = _json.getString("username");
		__appname = _json.getString("appname");
		__enable = _json.getBoolean("enable");
		__adminLock = _json.getBoolean("adminLock");
		__interval = _json.getInt("interval");
		__protocol = _json.getString("protocol");
		__address = _json.getNullableString("address");
		__domain = _json.getString("domain");
		__package = _json.getString("package");
		__syncGroup = _json.getString("syncGroup");
		__clientId = _json.getString("clientId");
		char op = _json.getChar("_op");
		_isNew = (op == 'C');
		_isDirty = (op == 'U');
		_isDeleted = (op == 'D');
	}


	public static JsonObject __toJSON(SISSubscription _object)
	{
		return toJSON(_object);
	}


	static JsonObject toJSON(SISSubscription _object)
	{
		return toJSON(_object, false);
	}


	/**
	 * Null in gives null out; otherwise the work is passed to the instance's _toJSON.
	 */
	static JsonObject toJSON(SISSubscription _object, boolean __buildGraph)
	{
		if (_object == null)
			return null;
		return _object._toJSON(__buildGraph);
	}


	JsonObject _toJSON()
	{
		return _toJSON(false);
	}


	/**
	 * Writes the twelve fields under their COL_NAME names, boxing the primitives, then adds an _op
	 * letter chosen by priority. New wins over dirty, dirty wins over deleted, and 'N' marks a
	 * clean stored object. A new object that was also edited still gets 'C'.
	 */
	JsonObject _toJSON(boolean __buildGraph)
	{
		JsonObject _json = new JsonObject();
		_json.put("deviceId", getDeviceId());
		_json.put("username", getUsername());
		_json.put("appname", getAppname());
		_json.put("enable", new Boolean(getEnable()));
		_json.put("adminLock", new Boolean(getAdminLock()));
		_json.put("interval", new Integer(getInterval()));
		_json.put("protocol", getProtocol());
		_json.put("address", getAddress());
		_json.put("domain", getDomain());
		_json.put("package", getPackage());
		_json.put("syncGroup", getSyncGroup());
		_json.put("clientId", getClientId());
	    char op = 'N';
   		if (this.isNew())
      		op = 'C';
    	else if (this.isDirty())
      		op = 'U';
    	else if (this.isDeleted())
      		op = 'D';
		_json.put("_op", op);
		return _json;
	}


	public static GenericList<SISSubscription> __fromJSONList(Object __array)
	{
		return fromJSONList(__array);
	}


	public static JsonArray __toJSONList(GenericList<SISSubscription> __array)
	{
		return toJSONList(__array);
	}


	/**
	 * Null gives null. Otherwise each element is cast to JsonObject and converted in order, so a
	 * null element becomes a null entry.
	 */
	static GenericList<SISSubscription> fromJSONList(Object __array)
	{
		GenericList<SISSubscription> _list;
		JsonArray  _array = (JsonArray)__array;

		if (_array == null)
			_list = null;
		else
		{
			int _size = _array.size();
			_list = new GenericList<SISSubscription>(_size);
			for (Object __o : _array)
				_list.add(fromJSON((JsonObject)__o));
		}
		return _list;
	}


	static JsonArray toJSONList(GenericList<SISSubscription> _list)
	{
		return toJSONList(_list, false);
	}


	/**
	 * Keeps the list's order and size; a null entry becomes null in the array through toJSON.
	 */
	static JsonArray toJSONList(GenericList<SISSubscription> _list, boolean __buildGraph)
	{
		JsonArray array;
		if (_list == null)
			array = null;
		else
		{
			array = new JsonArray(_list.size());
			for (SISSubscription __o : _list)
				array.add(toJSON(__o, __buildGraph));
		}
		return array;
	}


	/**
	 * Creates the table with the four key columns as its composite primary key. The column bound
	 * to address is the only one that allows null, which matches the nullable read and write of
	 * that field.
	 */
	public static void createTables(ConnectionWrapper _conn)
	{
		StringList _sqls = new StringList();

		_sqls.add("create table  \"sup_sis_subscription\" ( \"device_id\" varchar(100) not null , \"user_name\" varchar(100) not null , \"h\" varchar(100) not null , \"i\" tinyint not null , \"admin_lock\" tinyint not null , \"l\" integer not null , \"m\" varchar(100) not null , \"n\" varchar(300) null , \"domain\" varchar(100) not null , \"pkg\" varchar(100) not null , \"sync_group\" varchar(100) not null , \"cid\" varchar(100) not null , primary key(\"domain\",\"pkg\",\"sync_group\",\"cid\"))");

		DatabaseBase.executeBatchSQLs(_conn, _sqls);
	}
}
