/*
 * Persists entities whose local edits are kept as pending changes until they are submitted. Each
 * entity records a pending flag, a change code and replay counter, pending and failure values. The
 * public create, update, delete, cancelPending and submitPending methods each open a transaction
 * on the database delegate and commit it only when the body completes. The pending variants write
 * the row and keep a separate original-state copy, which is flagged so the delegate can rewrite
 * its SQL. Static finders bind query rows into new instances. Attribute ids 20001 to 20008 route
 * the generic and JSON accessors to these fields, and cascade op codes 4 to 8 carry status changes
 * down to child entities.
 */
package com.sybase.persistence;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.DynamicQuery;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.internal.BigBinaryImpl;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.DataChangedEvent;
import com.sybase.reflection.EntityMetaData;
import com.sybase.sup.client.persistence.AbstractPersonalizationParameters;
import com.sybase.sup.client.persistence.DatabaseDelegate;
import com.sybase.sup.client.persistence.EntityDelegate;
import com.sybase.sup.client.persistence.LocalEntityDelegate;
import com.sybase.sup.client.persistence.MbsEntityDelegate;

import java.util.Iterator;
import java.util.List;

/**
 * Adds pending-change tracking to the read-only entity base. Each setter below sets _isDirty only
 * when the value actually changes, so assigning the same value leaves the dirty flag as it was.
 */
public abstract class AbstractEntity extends AbstractReadOnlyEntity 
{

	// values for __pendingChange
	public static final char PENDING_NO = 'N';

	/**
	 * Change codes stored in __pendingChange. isCreated, isUpdated and isDeleted compare against
	 * them only while __pending is true, so a leftover code on a non-pending entity reports
	 * nothing.
	 */
	public static final char PENDING_CREATE = 'C';

	public static final char PENDING_UPDATE = 'U';

	public static final char PENDING_DELETE = 'D';

	public static final char PENDING_PARENT = 'P';
	
	/**
	 * Set by setDisableSubmit only on a real change and never cleared in this class; it is read
	 * through getDisableSubmitChanged.
	 */
	protected boolean _disableSubmitChanged = false;

	// persistent attrs
	protected boolean __pending;
 
	protected char __pendingChange = PENDING_NO;

	protected boolean __disableSubmit;

	/**
	 * Stamped with a fresh local id from the database delegate on create(), updateCore and
	 * delete(). Cascade op 7 compares child and parent counters to tell whether a child was
	 * submitted together with its parent.
	 */
	protected long __replayCounter;

	/**
	 * Zero until cascade op 5 copies the replay counter here, so replayPending == replayCounter
	 * marks the latest change as confirmed. updateCore treats a non-zero value as meaning a create
	 * or delete has already been replayed.
	 */
	protected long __replayPending = 0;

	/**
	 * Reset to 0 by each new local change; cascade op 8 sets it to the parent's replayPending
	 * value.
	 */
	protected long __replayFailure;

	/**
	 * Cache flag for _downloadState. After i_getDownloadState has looked it up once, even a null
	 * result stays cached while this flag is true.
	 */
	protected boolean _downloadStateValid = false;

	protected AbstractEntity _downloadState;

	/**
	 * False means i_getOriginalState must look the copy up through findOs on its next call.
	 * i_setOriginalState sets this flag true even when it is given null.
	 */
	protected boolean _originalStateValid = false;

	protected AbstractEntity _originalState;

	/**
	 * True on the object that serves as an original-state copy. The create, update and delete SQL
	 * getters pass it to replaceOSIfNeeded, so the delegate can rewrite that copy's SQL.
	 */
	protected boolean _isOriginalState = false;
	
	public boolean getPending()
	{
	    return __pending;
	}
	public void setPending(boolean pending)
	{
		if (__pending != pending)
			_isDirty = true;
	    __pending = pending;
	}
	
	public char getPendingChange()
	{
	    return __pendingChange;
	}
	public void setPendingChange(char pendingChange)
	{
		if (__pendingChange != pendingChange)
			_isDirty = true;
	    __pendingChange = pendingChange;
	}
	
	public boolean getDisableSubmit()
	{
	    return __disableSubmit;
	}
	public void setDisableSubmit(boolean disableSubmit)
	{
		if (__disableSubmit != disableSubmit)
		{
			_isDirty = true;
			_disableSubmitChanged = true;
		}
	    __disableSubmit = disableSubmit;
	}
	public boolean getDisableSubmitChanged()
	{
		return _disableSubmitChanged;
	}
	public long getReplayCounter()
	{
	    return __replayCounter;
	}
	public void setReplayCounter(long replayCounter)
	{
		if (__replayCounter != replayCounter)
			_isDirty = true;
	    __replayCounter = replayCounter;
	}
	public long getReplayPending()
	{
	    return __replayPending;
	}
	public void setReplayPending(long replayPending)
	{
		if (__replayPending != replayPending)
			_isDirty = true;
	    __replayPending = replayPending;
	}
	public long getReplayFailure()
	{
	    return __replayFailure;
	}
	public void setReplayFailure(long replayFailure)
	{
		if (__replayFailure != replayFailure)
			_isDirty = true;
	    __replayFailure = replayFailure;
	}
	
	public boolean isNew()
	{
		return _isNew;
	}

	public boolean isDirty()
	{
		return _isDirty;
	}

	public void setDirty(boolean dirty)
	{
		_isDirty = dirty;
	}
	
	/**
	 * Return the attribute that determines if the object is in pending state.
	 */
	public boolean isPending()
	{
		return getPending();
	}

	/**
	 * Return true if entity is marked as pending and its pending change is a
	 * create.
	 */
	public boolean isCreated()
	{
		return getPending() && (getPendingChange() == PENDING_CREATE);
	}

	/**
	 * Return true if entity is marked as pending and its pending change is an
	 * update.
	 */
	public boolean isUpdated()
	{
		return getPending() && (getPendingChange() == PENDING_UPDATE);
	}

	/**
	 * Return true if entity is marked as deleted. This can occur under two
	 * circumstances:
	 * 
	 * <p>
	 * 1. The delete flag of the entity has been set in memory.
	 * 2. The entity is pending and its pending change is a delete.
	 */
	public boolean isDeleted()
	{
		return _isDeleted || (getPending() && (getPendingChange() == PENDING_DELETE));
	}

	/**
	 * Row binding from a raw ResultSet must be supplied by a subclass; reaching this base version
	 * raises PersistenceException 21999.
	 */
	protected void bind(ResultSet rs)
		throws ULjException
	{
		throw new PersistenceException(21999, "Should not go to this!");
	}

	/**
	 * Runs selectSQL once and, for each row, creates an instance of cl by reflection (cl needs an
	 * accessible no-arg constructor), binds it and appends it. count is the number of rows
	 * consumed and is passed to ResultUtil.close. Any failure, including instantiation errors, is
	 * wrapped as PersistenceException 21012.
	 */
	public static void findWithoutParameters(ConnectionWrapper conn, int skip, int take, List<Object> outList, String selectSQL, Class cl)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int	count = 0;
		try
		{
			try
			{
				ps = StatementUtil.prepareStatement(conn, selectSQL);
				rs = ps.executeQuery();
				while (ResultUtil.next(conn.getConnectionProfile(), rs))
				{
				    AbstractEntity abs = (AbstractEntity) cl.newInstance();
				    abs.bind(rs);
				    count++;
				    outList.add(abs);
				}
			}
			finally
			{
				// The result set is closed before its statement. Both closes run even when binding
				// fails, and only then does the outer catch wrap the error.
				if (rs != null)
				{
					ResultUtil.close(conn.getConnectionProfile(), rs, count);
				}
				if (ps != null)
				{
					StatementUtil.close(conn.getConnectionProfile(), ps);
				}
			}
		}
		catch (Exception ex)
		{
			throw new PersistenceException(21012, ex.toString(), ex);
		}
	}

	public static <T extends AbstractEntity> void findWithoutParametersEx(ConnectionWrapper _conn, int skip, int take, GenericList<T> _outList, String _selectSQL, Class<T> cl)
	{
	}

	/**
	 * ManagedQuery variant: skip and take are handed to ManagedQuery.prepare, and each row binds
	 * through the wrapper with an empty name array. The query is closed in finally, after any
	 * failure has been wrapped as 21012.
	 */
	public static void findWithoutParametersEx(ConnectionWrapper conn, int skip, int take, List<Object> outList, String selectSQL, Class cl)
	{
		ManagedQuery mq = null;
		try
		{
			mq = ManagedQuery.prepare(conn, selectSQL, skip, take);
			ResultSetWrapper rs = mq.execute();
			while (rs.next())
			{
				AbstractEntity abs = (AbstractEntity) cl.newInstance();
				abs.bind(new String[] {}, rs);
				outList.add(abs);
			}
		}
		catch (Exception ex)
		{
			throw new PersistenceException(21012, ex.toString(), ex);
		}
		finally
		{
			if (mq != null)
			{
				mq.close();
			}
		}
	}

	/**
	 * Builds the statement from a Query through DynamicQuery. Unlike the SQL-string finder, a
	 * failure here also calls ConnectionUtil.autoRollback on the connection before it is rethrown
	 * as 21012.
	 */
	public static void findWithQuery(ConnectionWrapper conn, Query query, List outList, Class cl)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int	count = 0; 
		try
		{
			try 
			{
				DynamicQuery dynamicQuery = new DynamicQuery();
				ps = dynamicQuery.prepareStatement(conn, query);
				rs = ps.executeQuery();
				while (ResultUtil.next(conn.getConnectionProfile(), rs))
				{
				    AbstractEntity entity = (AbstractEntity) cl.newInstance();
				    entity.bind(rs);
				    outList.add(entity);
				    count++;
				}
			}
			finally
			{
				if (rs != null)
				{
					ResultUtil.close(conn.getConnectionProfile(), rs, count);
				}
				if (ps != null)
				{
					StatementUtil.close(conn.getConnectionProfile(), ps);
				}
			}
		}
		catch (Exception ex)
		{
			// The rollback happens after the inner finally has already closed the result set and
			// statement.
			ConnectionUtil.autoRollback(conn);
			throw new PersistenceException(21012, ex.toString(), ex);
		}
	}

	/**
	 * Same as the ManagedQuery finder, except each new instance is given the query's entity
	 * metadata before it binds its row.
	 */
	public static void findWithQueryEx(ConnectionWrapper conn, Query query, List outList, Class cl)
	{
		ManagedQuery mq = null;
		try
		{
			mq = ManagedQuery.prepare(conn, query);
			ResultSetWrapper rs = mq.execute();
			while (rs.next())
			{
				AbstractEntity abs = (AbstractEntity) cl.newInstance();
				abs.setClassMetaData(query.getEntity());
				abs.bind(new String[] {}, rs);
				outList.add(abs);
			}
		}
		catch (Exception ex)
		{
			throw new PersistenceException(21012, ex.toString(), ex);
		}
		finally
		{
			if (mq != null)
			{
				mq.close();
			}
		}
	}

	/**
	 * Prepares the query in its counting form (third argument true) and reads the int column
	 * "count", index 1, from the first row. Only ULjException is caught, so it is the only failure
	 * that triggers autoRollback and is wrapped as 21012.
	 */
	public static int getRowCount(ConnectionWrapper conn, Query query)
	{
		try
		{
			int count = 0; // used in final block
			PreparedStatement ps = null;
			ResultSet rs = null;
			try
			{
				DynamicQuery dynamicQuery = new DynamicQuery();
				ps = dynamicQuery.prepareStatement(conn, query, true);
				rs = ps.executeQuery();
				ResultUtil.next(conn.getConnectionProfile(), rs);
				count = ResultUtil.getInt(conn.getConnectionProfile(), rs, "count", 1);
			}
			finally
			{
				if (rs != null)
				{
					ResultUtil.close(conn.getConnectionProfile(), rs, count);
				}
				if (ps != null)
				{
					StatementUtil.close(conn.getConnectionProfile(), ps);
				}
			}
			return count;
		}
		catch (ULjException ex)
		{
			ConnectionUtil.autoRollback(conn);
			throw new PersistenceException(21012, ex.toString(), ex);
		}
	}

	/**
	 * Matches log records whose component equals entityName and whose entityKey equals idString,
	 * sorted on requestId with code 2 passed to SortCriteria.add.
	 */
	public static Query getLogRecordQuery(String entityName, String idString)
	{
		Query query = new Query();
		query.setTestCriteria(AttributeTest.equal("component", entityName).and(AttributeTest.equal("entityKey", idString)));
		SortCriteria sortCriteria = new SortCriteria();
		sortCriteria.add("requestId", 2);
		query.setSortCriteria(sortCriteria);
		return query;
	}

	/**
	 * Ids 20004 to 20006 map to the replay fields. Any other id falls through to the parent class,
	 * and the setters below follow the same pattern.
	 */
	public long getAttributeLong(int id)
	{
		switch (id)
		{
		case 20004: // replayCounter
			return getReplayCounter();
		case 20005: // replayPending
			return getReplayPending();
		case 20006: // replayFailure
			return getReplayFailure();

		default:
			return super.getAttributeLong(id);
		}
	}

	// ---------------------for JSON begins -------------------------
	public void setAttributeLong(int id, long value)
	{
		switch (id)
		{
		case 20004: // replayCounter
			setReplayCounter(value);
			break;
		case 20005: // replayPending
			setReplayPending(value);
			break;
		case 20006: // replayFailure
			setReplayFailure(value);
			break;
		default:
			super.setAttributeLong(id, value);
			break;
		}
	}

	/**
	 * Id 20007 is rejected with 21108, so the download state never enters JSON. Id 20008 reads a
	 * JsonObject into a fresh delegate instance and installs it through i_setOriginalState, which
	 * also flags it as an original-state copy; for that id, value must be a JsonObject or the cast
	 * fails.
	 */
	public void setAttributeJson(int id, Object value)
	{
		switch (id)
		{
		case 20007: // download state
			throw new PersistenceException(21108, "DownloadState cannot be put inside JSON");
		case 20008: { // original state
			JsonObject obj = (JsonObject) value;
			AbstractEntity originalState = (AbstractEntity) getEntityDelegate().newEntity();
			originalState.readJson(obj);
			i_setOriginalState(originalState);
		}
			break;
		default:
			super.setAttributeJson(id, value);
			break;
		}
	}

	public boolean getAttributeBoolean(int id)
	{
		switch (id)
		{
		case 20001: // pending
			return getPending();
		case 20003: // disableSubmit
			return getDisableSubmit();
		default:
			return super.getAttributeBoolean(id);
		}
	}

	public void setAttributeBoolean(int id, boolean value)
	{
		switch (id)
		{
		case 20001: // pending
			setPending(value);
			break;
		case 20003: // disableSubmit
			setDisableSubmit(value);
			break;
		default:
			super.setAttributeBoolean(id, value);
			break;
		}
	}

	public char getAttributeChar(int id)
	{
		if (id == 20002) // pendingChange
			return __pendingChange;
		else
			return super.getAttributeChar(id);
	}

	public void setAttributeChar(int id, char value)
	{
		if (id == 20002) // pendingChange
			setPendingChange(value);
		else
			super.setAttributeChar(id, value);
	}

	// ------------------for JSON ends------------------------------

	public void create(boolean pending)
	{
		// Writes the row with createCore. For a pending create it then makes sure an
		// original-state copy exists: an entity that was already stored reuses its looked-up copy,
		// and otherwise a full copy is taken. That copy is created with pending false, so it skips
		// this branch itself.
		__pending = pending;
		createCore();
		if (__pending)
		{
			AbstractEntity os = null;
			// A new entity has no stored original state, so the findOs lookup is skipped and a
			// copy is always made.
			if (_isNew == false)
			{
				os = i_getOriginalState();
			}
			if (os == null)
			{
				os = (AbstractEntity) this.copyAll();
				i_setOriginalState(os);
			}
			if (os != null)
				os.create(false);
		}
		
		// Listeners are notified only after the row and any copy have been written.
		getClassMetaData().notifyDataSetEvent(getModel(), new Object[] { i_pk() }, DataChangedEvent.EventType.Added);
	}

	/**
	 * Streams every big-binary (type code 18) and big-string (code 19) attribute of dest from the
	 * same-named attribute of src, in reads of 512 until read returns null. A source value that is
	 * null is skipped and leaves dest untouched. Both streams are closed in finally, even if a
	 * write fails.
	 */
	private void copyBigData(AbstractLocalEntity src, AbstractLocalEntity dest)
	{
		AttributeMetaDataList destAmdList = dest.getClassMetaData().getAttributes();
		AttributeMetaData destAmd = null;
		BigBinaryImpl destBigBinary = null;
		BigBinary srcBigBinary = null;
		AttributeMetaData srcAmd = null;

		BigString srcBigString = null;
		BigString destBigString = null;

		for (Iterator iterator = destAmdList.iterator(); iterator.hasNext();)
		{
			destAmd = (AttributeMetaData) iterator.next();
			// 18: big binary, 19: big string
			if (destAmd.getDataType().getCode() == 18)
			{
				destBigBinary = (BigBinaryImpl) destAmd.getValue(dest);
				srcAmd = src.getClassMetaData().tryGetAttribute(destAmd.getName());
				srcBigBinary = (BigBinary) srcAmd.getValue(src);
				if (srcBigBinary.isNull())
				{
					continue;
				}
				destBigBinary.internalOpenForWrite(); 
				srcBigBinary.openForRead();
				byte[] tmp = null;
				try
				{
					while ((tmp = srcBigBinary.read(512)) != null)
					{
						destBigBinary.write(tmp);
					}
				}
				finally
				{
					destBigBinary.close(); 
					srcBigBinary.close();
				}
			}
			else if (destAmd.getDataType().getCode() == 19)
			{
				destBigString = (BigString) destAmd.getValue(dest);
				srcBigString = (BigString) getClassMetaData().tryGetAttribute(destAmd.getName()).getValue(src);
				if (srcBigString.isNull())
				{
					continue;
				}
				destBigString.openForWrite(0);
				srcBigString.openForRead();
				String tmp = "";
				try
				{
					while ((tmp = srcBigString.read(512)) != null)
					{
						destBigString.write(tmp);
					}
				}
				finally
				{ 
					srcBigString.close();
					destBigString.close(); 
				}
			}
		}
	}

	/**
	 * Sets __pending directly, without the dirty check, and writes through the parent's
	 * updateCore. Calling this class's override instead would restamp the counters and call
	 * update(true) again, recursing. It then fires a data-changed event for the key.
	 */
	public void update(boolean pending)
	{
		__pending = pending;
		super.updateCore();
		getClassMetaData().notifyDataChangedEvent(getModel(), new Object[] { i_pk() });
	}

	/**
	 * Removes this row with deleteCore. A non-pending delete of an ordinary entity cascades to
	 * children at once, while an original-state copy never cascades. A pending delete also removes
	 * the original-state copy, if one exists.
	 */
	public void delete(boolean pending)
	{
		__pending = pending;
		deleteCore();
		if (pending == false && isOriginalState() == false)
		{
			// for pending entity we will take a snapshot of the entity in
			// cancelPending(), so don't do any cascading here
			_cascadeDelete(false);
		}

		if (__pending)
		{
			AbstractEntity os = i_getOriginalState();
			if (os != null)
				os.delete(false);
		}
		
		getClassMetaData().notifyDataSetEvent(getModel(), new Object[] { i_pk() }, DataChangedEvent.EventType.Deleted);
	}

	/**
	 * Provides the ability to delete this Entity. A new entity is only marked
	 * as deleted, and a pending create that has not been submitted is
	 * cancelled. Otherwise the pending change takes the value of 'D'.
	 * 
	 */
	public void delete()
	{
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled)
		{
			intervalName = getEntityDelegate().getName() + ".delete()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName, PerformanceAgentServiceImpl.PersistenceWrite);
		}
		// ok is set on every path that completes, including the early returns, so finally commits
		// those and rolls back only when an exception escapes.
		boolean ok = false;
		LocalTransaction tx = null;
		try
		{
			DatabaseDelegate dd = this.getEntityDelegate().getDatabaseDelegate();
			tx = dd.beginTransaction();

			// An entity that was never saved has no row: it is only flagged deleted in memory, and
			// the transaction commits with nothing written.
			if (isNew())
			{
				_isNew = false;
				_isDeleted = true;
				ok = true;
				return;
			}

			// A pending create is cancelled outright while its counter differs from replayPending,
			// that is, before op 5 has made them equal. For example, counter 42 with pending 0 is
			// cancelled, while counter 42 with pending 42 falls through and is marked 'D'.
			if (isCreated())
			{
				if (__replayCounter != __replayPending)
				{
					cancelPending();
					ok = true;
					return;
				}
			}

			// wasPending is read before the setters run. An entity that is not yet pending gets a
			// pending row through create(true) and has its big data copied into it, while an
			// already pending one has its row updated.
			boolean wasPending = __pending;
			setPendingChange(PENDING_DELETE);
			setReplayFailure(0);
			setReplayCounter(getEntityDelegate().getDatabaseDelegate().generateLocalId());
			// The setters above marked the entity dirty, but their values are written just below,
			// so the flag is cleared.
			_isDeleted = true;
			_isDirty = false;
			if (wasPending)
				update(true);
			else
			{
				create(true);
				copyBigData();
			}

			// pending child entities
			_cascadeDelete(true);

			ok = true;
		}
		finally
		{
			if (tx != null)
			{
				if (ok)
					tx.commit();
				else
					tx.rollback();
			}
			if (PerformanceAgentServiceImpl.isEnabled)
			{
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

	/**
	 * Makes two full copies of this entity, both marked not new, which differ only in the pending
	 * flag. copyBigData(src, dest) then streams each big attribute from the non-pending copy into
	 * the pending one.
	 */
	private void copyBigData()
	{
		AbstractEntity src = (AbstractEntity) this.copyAll();
		src.__pending = false;
		src.setIsNew(false);
		AbstractEntity dest = (AbstractEntity) this.copyAll();
		dest.setIsNew(false);

		this.copyBigData(src, dest);
	}

	/**
	 * Wraps updateCore in a transaction and commits only when it returns normally.
	 */
	public void update()
	{
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled)
		{
			intervalName = getEntityDelegate().getName() + ".update()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName, PerformanceAgentServiceImpl.PersistenceWrite);
		}
		boolean ok = false;
		LocalTransaction tx = null;
		try
		{
			DatabaseDelegate dd = this.getEntityDelegate().getDatabaseDelegate();
			tx = dd.beginTransaction();
			updateCore();
			ok = true;
		}
		finally
		{
			if (tx != null)
			{
				if (ok)
					tx.commit();
				else
					tx.rollback();
			}
			if (PerformanceAgentServiceImpl.isEnabled)
			{
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}

	}

	public void updateCore()
	{

		// Read first, because create(true) and update(true) below set __pending to true.
		boolean wasPending = __pending;

		// a pending create or delete that has not been replayed yet
		// (replayPending==0) keeps its pending change; otherwise it becomes
		// an update
		if (__replayPending != 0 || (__pendingChange != PENDING_CREATE && __pendingChange != PENDING_DELETE))
		{
			// For example, a pending create with replayPending 0 keeps 'C' when it is edited
			// again, while one with replayPending 42 becomes 'U'.
			setPendingChange(PENDING_UPDATE);
		}
		setReplayFailure(0);
		// Every local edit takes a fresh local id, so cascade ops 6 and 7 can tell which edits
		// came before and which after a submit.
		setReplayCounter(this.getEntityDelegate().getDatabaseDelegate().generateLocalId());
		if (wasPending)
			update(true);
		else
		{
			create(true);
			copyBigData();
		}
	}

	/**
	 * Provides the ability to create this Entity. The pending status is set to
	 * true and the pendingChange value is set to C to denote that this entity
	 * needs to be created on the remote end.
	 * 
	 */
	public void create()
	{
		String intervalName = null; 
		if (PerformanceAgentServiceImpl.isEnabled)
		{
			intervalName = getEntityDelegate().getName() + ".create()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName, PerformanceAgentServiceImpl.PersistenceWrite);
		}
		boolean ok = false;
		LocalTransaction tx = null;
		try
		{
			DatabaseDelegate dd = this.getEntityDelegate().getDatabaseDelegate();
			tx = dd.beginTransaction();
			setPendingChange(PENDING_CREATE);
			// new locally generated id
			setReplayCounter(getEntityDelegate().getDatabaseDelegate().generateLocalId());
			// init to 0 initially
			setReplayFailure(0);
			// for rbs mbo success/failure
			// init to 0
			setReplayPending(0);
			// A new entity inserts its row; an entity already stored locally is rewritten as a
			// pending create through update(true).
			if (_isNew)
			{
				create(true);
			}
			else
			{
				// the entity already exists locally
				update(true);
			}
			ok = true;
		}

		finally
		{
			if (tx != null)
			{
				if (ok)
					tx.commit();
				else
					tx.rollback();
			}
			if (PerformanceAgentServiceImpl.isEnabled)
			{
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

	/**
	 * Provides the ability to cancel any changes performed on this Entity and
	 * any of its children. Cancelling causes the pending status to be set to
	 * false.
	 * 
	 */
	public void cancelPending()
	{
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled)
		{
			intervalName = getEntityDelegate().getName() + ".cancelPending()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName, PerformanceAgentServiceImpl.CancelPending);
		}
		boolean ok = false;
		LocalTransaction tx = null;
		try
		{
			DatabaseDelegate dd = this.getEntityDelegate().getDatabaseDelegate();
			tx = dd.beginTransaction();
			// true forces every pending child to be cancelled too, whatever its replay counter.
			cancelPending(true);
			ok = true;
		}
		finally
		{
			if (tx != null)
			{
				if (ok)
					tx.commit();
				else
					tx.rollback();
			}
			if (PerformanceAgentServiceImpl.isEnabled)
			{
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

	/**
	 * Provides the ability to cancel any changes performed on this Entity and
	 * any of its children. Cancelling causes the pending status to be set to
	 * false.
	 * @param forceDeleteChildren
	 *            - Pending children are cancelled regardless of their replay
	 *            counters if this value is true.
	 * 
	 */
	public void cancelPending(Boolean forceDeleteChildren)
	{
		// Holds the database write connection through the whole cancel and does nothing for a
		// non-pending entity. isDeleted is read before the rows change, so that cancelling a
		// pending delete leaves the entity no longer flagged deleted in memory.
		DatabaseDelegate dbDelegate = this.getClassDelegate().getDatabaseDelegate();
		dbDelegate.acquireDBWriteConnection();
		try
		{
			if (__pending == true)
			{
				boolean isDeleted = isDeleted();

				// cancel the pending children first
				_cascade(7, forceDeleteChildren);

				// Removes the pending row and, through delete(true), the original-state copy; with
				// pending true, delete does not take the non-pending cascade path.
				delete(true);
				
				try
				{
					// Reloads the non-pending state. If no such row exists, for example after
					// cancelling a pending create, ObjectNotFoundException just leaves the entity
					// non-pending.
					this.refresh();
				}
				catch (ObjectNotFoundException ignore)
				{
					__pending = false;
				}

				// restore the _isDeleted states
				if (isDeleted)
					_isDeleted = false;
			}
		}
		finally
		{
			dbDelegate.releaseDBConnection();
		}
	}

	/**
	 * Provides the ability to submit any changes performed on this Entity and
	 * any of its children.
	 * 
	 */
	public void submitPending()
	{
		String intervalName = null;
		if (PerformanceAgentServiceImpl.isEnabled)
		{
			intervalName = getEntityDelegate().getName() + ".submitPending()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName, PerformanceAgentServiceImpl.SubmitPending);
		}
		boolean ok = false;
		LocalTransaction tx = null;
		try
		{
			DatabaseDelegate dd = this.getEntityDelegate().getDatabaseDelegate();
			tx = dd.beginTransaction();
			submitPending(true);
			ok = true;
		}
		finally
		{
			if (tx != null)
			{
				if (ok)
					tx.commit();
				else
					tx.rollback();
			}
			if (PerformanceAgentServiceImpl.isEnabled)
			{
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}

		}

		// Runs after the transaction has committed. mbsOperationReplay is called only when the
		// delegate's runtime class name is exactly that of MbsEntityDelegate, so a subclass would
		// not match.
		LocalEntityDelegate led = getEntityDelegate();
		if (led.getClass().getName().equals("com.sybase.sup.client.persistence.MbsEntityDelegate"))
		{
			((MbsEntityDelegate) led).mbsOperationReplay();
		}
	}

	/**
	 * Both helpers pass an op code to _cascade, which applies cascadeOpToChild to each child. The
	 * handlers for ops 5 and 6 call the same helper on the child, so the change travels down the
	 * whole tree.
	 */
	public boolean _cascadeUpdateStatus()
	{
		return _cascade(5, null);
	}

	public boolean _cascadeUpdateReplayCounter()
	{
		return _cascade(6, null);
	}

	/**
	 * Hands the submission to the entity delegate; cascade op 4 calls this with immediate false
	 * for each child.
	 */
	protected void submitPending(boolean immediate)
	{
		((EntityDelegate) this.getEntityDelegate()).submitPending(this, immediate);
	}

	/**
	 * The create, update and delete SQL all go through replaceOSIfNeeded with _isOriginalState, so
	 * an original-state copy uses whatever SQL the delegate substitutes.
	 */
	protected String getUpdateSQL()
	{
		String sql = super.getUpdateSQL();
		sql = ((EntityDelegate) this.getEntityDelegate()).replaceOSIfNeeded(sql, _isOriginalState);
		return sql;
	}

	protected String getDeleteSQL()
	{
		String sql = super.getDeleteSQL();
		return ((EntityDelegate) this.getEntityDelegate()).replaceOSIfNeeded(sql, _isOriginalState);
	}

	protected String getCreateSQL()
	{
		String sql = super.getCreateSQL();
		return ((EntityDelegate) this.getEntityDelegate()).replaceOSIfNeeded(sql, _isOriginalState);
	}

	/**
	 * Runs after refresh. A pending entity only marks its cached copy stale, to be fetched later
	 * through findOs, while a non-pending entity copies itself, because the values it just loaded
	 * are its original state.
	 */
	protected void initOriginalState()
	{
		if (getPending())
		{
			_originalStateValid = false;
		}
		else
		{
			AbstractEntity originalState = (AbstractEntity) getEntityDelegate().newEntity();
			getEntityDelegate().copyAll(originalState, this);
			i_setOriginalState(originalState);
		}
	}

	/**
	 * Replaces the original-state copy with a snapshot of the current values and writes it with
	 * pending false; cascade op 5 uses this after setting replayPending.
	 */
	public void _update_os()
	{
		i_setOriginalState((AbstractEntity) copyAll());
		i_getOriginalState().update(false);
	}

	/**
	 * Overriding this method will provide the ability to execute or implement
	 * specific business logic for the entity before it is saved. Does nothing
	 * by default.
	 * 
	 */
	protected void beforeSave()
	{
	}

	/**
	 * Overriding this method will provide the ability to execute or implement
	 * specific business logic for the entity prior to synchronization. Does
	 * nothing by default.
	 * 
	 * @param pp
	 *            - The personalization parameters that are passed to the
	 *            beforeSync() method.
	 */
	protected void beforeSync(AbstractPersonalizationParameters pp)
	{
	}

	public void writeJson(JsonObject obj)
	{
		writeJson(obj, true);
	}

	/**
	 * "_op" is 'C' for an entity that was never stored, and the stored change code otherwise, for
	 * example 'U' after an edit or 'N' when nothing is pending.
	 */
	public void writeJson(JsonObject obj, boolean includeBigAttribute)
	{
		super.writeJson(obj, includeBigAttribute);
		if (isNew())
			obj.put("_op", 'C'); // create
		else
			obj.put("_op", getPendingChange());
	}
	
	/**
	 * After binding, applies the same rule as initOriginalState: a pending entity marks its copy
	 * stale, and any other entity snapshots itself.
	 */
	public void bind(List<AttributeMetaData> attrList, ResultSetWrapper rs, boolean skipLazyLoading)
	{
		super.bind(attrList, rs, skipLazyLoading);
		if (isPending())
			_originalStateValid = false;
		else
			i_setOriginalState((AbstractEntity) copyAll());
	}

	/**
	 * Handles cascade op codes 4 to 8 for each child, cast to this class, and passes any other
	 * code to the parent class. Ops 5, 6 and 8 recurse into the child's own children, and op 7
	 * reaches them through the child's cancelPending.
	 */
	protected void cascadeOpToChild(int opType, Object data, AbstractLocalEntity child)
	{
		AbstractEntity childMBO = (AbstractEntity) child;
		switch (opType)
		{
		case 4: { // resubmit pending
			childMBO.submitPending(false);
		}
			break;
		case 5: { // update status
			// for RBS, when get Success, change the replayPending to it
			if (childMBO.isPending() && !childMBO.getDisableSubmit())
			{
				// Only pending children whose submit is not disabled change. replayPending takes
				// the child's own counter, so counter 57 gives replayPending 57, and then the
				// child's original-state copy is refreshed and the same op runs down its children.
				childMBO.setReplayFailure(0);
				childMBO.setReplayPending(childMBO.getReplayCounter());

				childMBO.update(true);
				childMBO._update_os();
				childMBO._cascadeUpdateStatus();
			}
		}
			break;
		case 6: { // update replay counter
			if (childMBO.isPending() && !childMBO.getDisableSubmit())
			{
				// Each eligible child takes the parent's counter, for example 90, which is what op
				// 7 later tests for equality.
				childMBO.setReplayCounter(this.getReplayCounter());
				childMBO.update(true);
				childMBO._cascadeUpdateReplayCounter();
			}
		}
			break;
		case 7: { // cancel pending
			// if timestamp is the same, it mean it was submit as a whole.
			boolean childWasSubmittedWithParent = (childMBO.getReplayCounter() == this.getReplayCounter());

			// was not submitted
			boolean parentWasNotSubmitted = (this.getReplayPending() != this.getReplayCounter());

			// data must be a Boolean here, because it is unboxed in the test below.
			Boolean forceDeleteChildren = (Boolean) data;
			// child was not updated after that(inclusive)
			boolean childWasNotUpdatedAfterParentSubmit = (childMBO.getReplayCounter() <= this.getReplayCounter());

			// For example, with parent counter 90 and replayPending 80, the parent was not
			// submitted: a pending child at 85 is cancelled, while one at 95, edited later, is
			// kept unless forced. A child whose counter equals 90 is cancelled in every case.
			if (childMBO.isPending())
			{
				if (forceDeleteChildren || (parentWasNotSubmitted && childWasNotUpdatedAfterParentSubmit)
						|| (childWasSubmittedWithParent == true))
				{
					childMBO.cancelPending(forceDeleteChildren);
				}
			}

		}
			break;

		case 8: { // update failure from replay pending
			if (childMBO.getReplayPending() == this.getReplayPending())
			{
				
				// Children sharing the parent's replayPending are first cascaded into their own
				// children, then given that value as replayFailure and reset to replayPending 0.
				childMBO._cascade(8, null);

				childMBO.setReplayFailure(this.getReplayPending());
				childMBO.setReplayPending(0);
				
				childMBO.update(true);
			}
		}
			break;
		default: {
			super.cascadeOpToChild(opType, data, childMBO);
		}
		}
	}

	/**
	 * Looks up the DOWNLOAD-state row by this entity's single key value and caches it. A composite
	 * key raises 21109, more than one match raises 21110, and no match caches null.
	 */
	public AbstractEntity i_getDownloadState()
	{
		if (!_downloadStateValid)
		{
			List<AttributeMetaData> keys = ((EntityMetaData) getEntityDelegate().getClassMetaData()).getKeyAttributes();
			String[] keyAttributes = new String[keys.size()];
			Object[] keyValues = new Object[keys.size()];
			if (keyAttributes.length != 1)
				throw new PersistenceException(21109, "findEntityWithKey(Object) only applicable for single-key Entity!");
			for (int i = 0; i < keyAttributes.length; ++i)
			{
				keyAttributes[i] = keys.get(i).getName();
				keyValues[i] = getAttributeValue(keys.get(i));
			}
			GenericList<AbstractEntity> list = ((EntityDelegate) this.getClassDelegate()).findEntities(keyAttributes, keyValues, EntityDelegate.EntityState.DOWNLOAD);
			int size = list.size();
			if (size == 1)
			{
				_downloadState = list.get(0);
			}
			else if (size == 0)
				_downloadState = null;
			else
				throw new PersistenceException(21110, "Multiple download state found!");
			_downloadStateValid = true;
		}
		return _downloadState;
	}

	/**
	 * When the cache is stale, a pending entity looks its copy up by primary key through findOs. A
	 * non-pending entity passes null, which i_setOriginalState ignores, so it keeps any copy it
	 * already held while the cache is still marked valid.
	 */
	public AbstractEntity i_getOriginalState()
	{
		if (!_originalStateValid)
		{
			i_setOriginalState(__pending ? ((EntityDelegate) this.getClassDelegate()).findOs(i_pk()) : null);
		}
		return _originalState;
	}

	/**
	 * Marks the cache valid and flags the given object as an original-state copy; a null argument
	 * leaves the current reference in place.
	 */
	public void i_setOriginalState(AbstractEntity orig)
	{
		_originalStateValid = true;
		if (orig != null)
		{
			_originalState = orig;
			_originalState._isOriginalState = true;
		}
	}

	public void setOriginalState(boolean value)
	{
		_isOriginalState = value;
	}

	public boolean isOriginalState()
	{
		return _isOriginalState;
	}

	public void setOriginalStateValid(boolean valid)
	{
		_originalStateValid = valid;
	}

	public String getLastOperation()
	{
		return "rbsReplayInternal";
	}
	
	/**
	 * Reloads through the parent, then rebuilds the original-state cache. Nested interval
	 * measurement is switched off during the reload and switched back on only if this call was the
	 * one that switched it off.
	 */
	public void refresh()
	{
		String intervalName = null;
		boolean intervalMeasurementDisabled = false;
		if (PerformanceAgentServiceImpl.isEnabled)
		{
			intervalName = getEntityDelegate().getName() + ".refresh()";
			PerformanceAgentServiceImpl.getInstance().startInterval(intervalName, PerformanceAgentServiceImpl.PersistenceRead);
			intervalMeasurementDisabled = PerformanceAgentServiceImpl.getInstance().disableIntervalMeasurement();
		}
		try
		{
			super.refresh();
			initOriginalState();
		}
		finally
		{
			if (PerformanceAgentServiceImpl.isEnabled)
			{
				if (intervalMeasurementDisabled)
				{
					PerformanceAgentServiceImpl.getInstance().enableIntervalMeasurement();
				}
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}
}
