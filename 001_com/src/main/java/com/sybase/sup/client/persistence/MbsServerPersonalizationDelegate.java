/*
 * Stores personalization key/value entities in a local database. Each key can have two rows: a
 * downloaded row (pending false) and a pending row holding local changes, with the prior state
 * kept in personalization_key_values_os. Local create, update and delete write the pending row
 * inside a transaction and give it a new replay counter. submitPending then sends that row as a
 * JSON replay message, and replayAccepted or replayRejected settle it when the answer arrives.
 * Server data arrives through importHandler or streamImportHandler, which decode each object and
 * write the downloaded row, while each statement helper acquires a connection and releases it in a
 * finally block.
 */
package com.sybase.sup.client.persistence;

import android.util.Log;

import com.ianywhere.ultralitejni12.Connection;
import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.reflection.BooleanValue;
import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonMessage;
import com.sybase.afx.json.JsonObject;
import com.sybase.afx.json.JsonStreamParser;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.collections.GenericList;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.CallbackHandler;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.sup.client.mbs.MBOMessageListener;

/**
 * Message-driven delegate for ServerPersonalization: it overrides the base lifecycle hooks to keep
 * local changes as pending rows and, as IMessageHandler, receives imports and replay answers;
 * searchResults and both search callbacks throw UnsupportedOperationException.
 */
public class MbsServerPersonalizationDelegate extends ServerPersonalizationDelegate
    implements IMessageHandler
{

  /**
   * Only hands the database delegate to the base class; the message listener is built later, on
   * first request.
   */
  protected MbsServerPersonalizationDelegate(DatabaseDelegate databaseDelegate)
  {
    super(databaseDelegate);
  }
  
  /**
   * Get the instance of the listener used for the message of this Mbo.
   * 
   * @return the instance of the listener used for the message of this Mbo
   */
  MBOMessageListener getMessageListener()
  {
    // Built on the first call and reused afterwards, so each delegate hands out a single listener
    // bound to itself as handler.
    if (mListener == null)
    {
      mListener = new MBOMessageListener(databaseDelegate, this);
    }
    return mListener;
  }


  /**
   * Copy all the elements of fromEntity to toEntity.
   * 
   * @param fromEntity
   * @param toEntity
   */  
  @Override
  protected void copyAll(ServerPersonalization fromEntity, ServerPersonalization toEntity)
  {
    // On top of whatever the base class copies, this also moves the pending flag, both replay
    // values, the pending-change code, the counter and disableSubmit, so refresh picks up all
    // bookkeeping from the loaded row.
    super.copyAll(fromEntity, toEntity);
    toEntity.setPending(fromEntity.getPending());
    toEntity.setReplayPending(fromEntity.getReplayPending());
    toEntity.setReplayFailure(fromEntity.getReplayFailure());
    toEntity.setPendingChange(fromEntity.getPendingChange());
    toEntity.setReplayCounter(fromEntity.getReplayCounter());
    toEntity.setDisableSubmit(fromEntity.getDisableSubmit());
  }


  @Override
  protected void create(ServerPersonalization sp)
  {
    // ok is cleared only in the catch block, so endTransaction learns whether every step
    // succeeded.
    boolean ok = true;
    LocalTransaction lt = null;
    try
    {
      lt = getDatabaseDelegate().beginTransaction();

      //store the original state and set pending change, rc
      ServerPersonalization os = new ServerPersonalization(this);
      // The snapshot is taken before the bookkeeping fields change, so the original state holds
      // the values from before this create; create(true, ...) later stores it in the _os table.
      os.copyAll(sp);
      sp.i_setOriginalState(os);
      sp.setPendingChange('C');
      // A fresh counter with replayPending reset to 0 leaves counter and replayPending different
      // for any non-zero generated id, which is what submitPending checks before sending.
      sp.setReplayCounter(getDatabaseDelegate().generateLocalId());
      sp.setReplayFailure(0);
      sp.setReplayPending(0);

      // _isNew chooses between inserting a pending row and rewriting the pending row that already
      // exists for this key.
      if (sp._isNew)
      {
        create(true, sp);
      }
      else
      {
        update(true, sp);
      }
    }
    catch (Exception e)
    {
      Log.d(MbsServerPersonalizationDelegate.class.getName(), "create", e);
      ok = false;
      // Persistence errors pass through unchanged; any other exception is wrapped with code 21012.
      if (e instanceof PersistenceException)
        throw (PersistenceException) e;
      throw new PersistenceException(21012, e);
    }
    finally
    {
      if (lt != null)
      {
        lt.endTransaction(ok);
      }
    }

  }


  @Override
  protected void update(ServerPersonalization sp)
  {
    boolean ok = true;
    LocalTransaction lt = null;
    // Read before any field changes, since it chooses between rewriting the existing pending row
    // and inserting a first one.
    boolean wasPending = sp.getPending();

    // A deleted entity may only be updated when getDisableSubmitChanged reports true.
    if (sp.isDeleted() && !sp.getDisableSubmitChanged())
    {
      throw new PersistenceException(21082, "Could not update MBO instance which was deleted.");
    }

    // Marks the change as an update, except that a create or delete not yet in flight
    // (replayPending 0) keeps its 'C' or 'D'. Example: code 'C' with replayPending 0 stays 'C';
    // code 'C' with replayPending 42 becomes 'U', since that create was already sent under counter
    // 42.
    if (sp.getReplayPending() != 0
      || (sp.getReplayPending() == 0 && sp.getPendingChange() != 'C' && sp.getPendingChange() != 'D'))
    {
      sp.setPendingChange('U');
    }
    sp.setReplayFailure(0);

    try
    {
      lt = getDatabaseDelegate().beginTransaction();

      // Every update gets a new counter, so a change made after a submit differs from
      // replayPending and is sent again; replayAccepted uses this to tell whether the accepted
      // replay is still the latest.
      sp.setReplayCounter(getDatabaseDelegate().generateLocalId());

      if (wasPending)
      {
        update(true, sp);
      }
      else
      {
        // With no pending row yet, the first local change inserts one, and an original state, when
        // set, is inserted into the _os table too.
        create(true, sp);
      }
    }
    catch (Exception e)
    {
      Log.d(MbsServerPersonalizationDelegate.class.getName(), "update", e);
      ok = false;
      if (e instanceof PersistenceException)
        throw (PersistenceException) e;
      throw new PersistenceException(21012, e);
    }
    finally
    {
      if (lt != null)
      {
        lt.endTransaction(ok);
      }
    }
  }


  @Override
  protected void delete(ServerPersonalization sp)
  {
    // An entity that was never written is only flagged as deleted; nothing is stored.
    if (sp._isNew)
    {
      sp._isNew = false;
      sp._isDeleted = true;
      return;
    }

    if (sp.isCreated()) // if it is pending create -> cancel pending
    {
      sp.cancelPending();
      return;
    }

    boolean ok = true;
    LocalTransaction lt = null;
    try
    {
      lt = getDatabaseDelegate().beginTransaction();
      // Read before the flags change; it chooses between rewriting the existing pending row and
      // inserting a new one carrying code 'D'.
      boolean wasPending = sp.isPending();
      sp.setPendingChange('D');
      sp.setReplayFailure(0);
      sp.setReplayCounter(getDatabaseDelegate().generateLocalId());

      // The deletion is kept as a pending row with code 'D' rather than removing the record, so it
      // can be replayed; _isDirty is cleared because the row is written right below.
      sp._isDeleted = true;
      sp._isDirty = false;

      if (wasPending)
      {
        update(true, sp);
      }
      else
      {
        create(true, sp);
      }
    }
    catch (Exception e)
    {
      Log.d(MbsServerPersonalizationDelegate.class.getName(), "delete", e);
      ok = false;
      if (e instanceof PersistenceException)
        throw (PersistenceException) e;
      throw new PersistenceException(21012, e);
    }
    finally
    {
      if (lt != null)
      {
        lt.endTransaction(ok);
      }
    }
  }


  private void delete(boolean pending, ServerPersonalization sp)
  {
    // The flag is stored first because the where clause binds it: pending true removes the pending
    // row, false the downloaded row.
    sp.setPending(pending);
    ConnectionWrapper conn = getDatabaseDelegate().acquireDBWriteConnection();
    ManagedStatement mps = null, mpsorigin = null;
    try
    {
      mps =
        ManagedStatement
          .prepare(
            conn,
            "delete personalization_key_values where \"pending\"=? and \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=?");
      StatementWrapper ps = mps.getStatement();

      StatementUtil.setBoolean(conn, ps, "pending", 1, sp.getPending());

      StatementUtil.setString(conn, ps, "key_name", 2, sp.getKey_name());

      StatementUtil.setString(conn, ps, "user_name", 3, sp.getUser_name());

      StatementUtil.setString(conn, ps, "package_name", 4, sp.getPackage_name());

      StatementUtil.setString(conn, ps, "domain_name", 5, sp.getDomain_name());

      mps.execute();

      // Only a pending deletion also drops the saved prior state, matched on the original state's
      // own pending flag and key fields; nothing is removed there when no original state is set.
      if (pending)
      {
        ServerPersonalization originalState = (ServerPersonalization) sp.i_getOriginalState();
        if (originalState != null)
        {
          mpsorigin =
            ManagedStatement
              .prepare(
                conn,
                "delete personalization_key_values_os where \"pending\"=? and \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=?");
          StatementWrapper psorigin = mpsorigin.getStatement();

          StatementUtil.setBoolean(conn, psorigin, "pending", 1, originalState.getPending());
          StatementUtil.setString(conn, psorigin, "key_name", 2, originalState.getKey_name());
          StatementUtil.setString(conn, psorigin, "user_name", 3, originalState.getUser_name());
          StatementUtil.setString(conn, psorigin, "package_name", 4, originalState.getPackage_name());
          StatementUtil.setString(conn, psorigin, "domain_name", 5, originalState.getDomain_name());
          mpsorigin.execute();
          mpsorigin.close();
        }
      }

      // The flags change only after the statements ran; a PersistenceException leaves them as they
      // were.
      sp._isNew = false;
      sp._isDeleted = true;
    }
    catch (PersistenceException ex)
    {
      throw ex;
    }
    finally
    {
      if (mps != null)
      {
        mps.close();
      }
      // Released even when a statement fails, balancing the acquire at the top.
      getDatabaseDelegate().releaseDBConnection();
    }
  }


  private void update(boolean pending, ServerPersonalization sp)
  {
    // The pending argument is stored on the entity and bound in the where clause, so it chooses
    // which of the two rows for the key is rewritten; the key columns and pending are only
    // matched, never changed.
    sp.setPending(pending);
    try
    {
      ConnectionWrapper cw = getDatabaseDelegate().acquireDBWriteConnection();
      Connection conn = (Connection) cw.getConnection();
      PreparedStatement ps = conn.prepareStatement("update personalization_key_values set "
        + "\"value\"=?,\"user_defined\"=?,\"package_script_version\"=?," + "\"_rp\"=?,\"_rf\"=?,\"_pc\"=?,\"_rc\"=?,\"_ds\"=? "
        + "where \"pending\"=? and \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=?");

      try
      {
        // Positions 1 to 8 follow the set list and 9 to 13 the where list; the name strings differ
        // from some column names (replayPending for _rp), so the position alone decides the
        // column.
        StatementUtil.setNullableString(cw, ps, "value", 1, sp.getValue());

        StatementUtil.setBoolean(cw, ps, "user_defined", 2, sp.getUser_defined());

        StatementUtil.setString(cw, ps, "package_script_version", 3, sp.getPackage_script_version());

        StatementUtil.setLong(cw, ps, "replayPending", 4, sp.getReplayPending());

        StatementUtil.setLong(cw, ps, "replayFailure", 5, sp.getReplayFailure());

        StatementUtil.setChar(cw, ps, "pendingChange", 6, sp.getPendingChange());

        StatementUtil.setLong(cw, ps, "replayCounter", 7, sp.getReplayCounter());

        StatementUtil.setBoolean(cw, ps, "disableSubmit", 8, sp.getDisableSubmit());

        StatementUtil.setBoolean(cw, ps, "pending", 9, sp.getPending());

        StatementUtil.setString(cw, ps, "key_name", 10, sp.getKey_name());

        StatementUtil.setString(cw, ps, "user_name", 11, sp.getUser_name());

        StatementUtil.setString(cw, ps, "package_name", 12, sp.getPackage_name());

        StatementUtil.setString(cw, ps, "domain_name", 13, sp.getDomain_name());

        ps.execute();
        // After a successful write the entity matches its stored row, so the new, dirty and
        // deleted flags are all cleared.
        sp._isNew = false;
        sp._isDirty = false;
        sp._isDeleted = false;
      }
      catch (PersistenceException ex)
      {
        throw ex;
      }
      finally
      {
        if (ps != null)
        {
          ps.close();
        }
        getDatabaseDelegate().releaseDBConnection();
      }
    }
    catch (ULjException e)
    {
      // Driver errors become PersistenceException 21012, the code the public methods also use.
      throw new PersistenceException(21012, e);
    }
  }


  private void create(boolean pending, ServerPersonalization sp)
  {
    // Stored first because the insert writes it as the pending column: false inserts the
    // downloaded row, true the local pending row.
    sp.setPending(pending);
    try
    {
      ConnectionWrapper conn = getDatabaseDelegate().acquireDBWriteConnection();
      String insertSQL =
        "insert personalization_key_values "
          + "(\"value\",\"user_defined\",\"package_script_version\","
          + "\"pending\",\"_rp\",\"_rf\",\"_pc\",\"key_name\",\"user_name\",\"package_name\",\"domain_name\","
          + "\"_rc\",\"_ds\") values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      createBySQL(conn, insertSQL, sp);
      sp._isNew = false;
      sp._isDeleted = false;
      sp._isDirty = false;

      // A pending insert also stores the original state, when one is set, in the _os table with
      // the same column list, so the prior values survive while the local change waits for the
      // server.
      if (sp.getPending())
      {
        ServerPersonalization originalState = (ServerPersonalization) sp.i_getOriginalState();
        if (originalState != null)
        {
          insertSQL =
            "insert personalization_key_values_os "
              + "(\"value\",\"user_defined\",\"package_script_version\","
              + "\"pending\",\"_rp\",\"_rf\",\"_pc\",\"key_name\",\"user_name\",\"package_name\",\"domain_name\","
              + "\"_rc\",\"_ds\") values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
          createBySQL(conn, insertSQL, originalState);
        }
      }
    }
    catch (PersistenceException pe)
    {
      throw pe;
    }
    finally
    {
      getDatabaseDelegate().releaseDBConnection();
    }
  }


  /**
   * Shared by both insert statements, which list the same thirteen columns in the same order; the
   * bind positions below must keep following that insert list, not the order of the update
   * statement.
   */
  private void createBySQL(ConnectionWrapper cw, String sql, ServerPersonalization theObject)
  {
    Connection conn = (Connection) cw.getConnection();
    PreparedStatement ps = null;
    try
    {
      try
      {
        ps = conn.prepareStatement(sql);

        StatementUtil.setNullableString(cw, ps, "value", 1, theObject.getValue());

        StatementUtil.setBoolean(cw, ps, "user_defined", 2, theObject.getUser_defined());

        StatementUtil.setString(cw, ps, "package_script_version", 3, theObject.getPackage_script_version());

        StatementUtil.setBoolean(cw, ps, "pending", 4, theObject.getPending());

        StatementUtil.setLong(cw, ps, "replayPending", 5, theObject.getReplayPending());

        StatementUtil.setLong(cw, ps, "replayFailure", 6, theObject.getReplayFailure());

        StatementUtil.setChar(cw, ps, "pendingChange", 7, theObject.getPendingChange());

        StatementUtil.setString(cw, ps, "key_name", 8, theObject.getKey_name());

        StatementUtil.setString(cw, ps, "user_name", 9, theObject.getUser_name());

        StatementUtil.setString(cw, ps, "package_name", 10, theObject.getPackage_name());

        StatementUtil.setString(cw, ps, "domain_name", 11, theObject.getDomain_name());

        StatementUtil.setLong(cw, ps, "replayCounter", 12, theObject.getReplayCounter());

        StatementUtil.setBoolean(cw, ps, "disableSubmit", 13, theObject.getDisableSubmit());

        ps.execute();
      }
      finally
      {
        if (ps != null)
          ps.close();
      }
    }
    catch (ULjException e)
    {
      throw new PersistenceException(21012, e);
    }
  }


  @Override
  protected String getFindAllValueSQL()
  {
    // Returns, for one package, user and domain (bound in that order), each row that is pending or
    // whose key has no row in the _os table; the column order matches the positions bind reads.
    return "select x.\"value\",x.\"user_defined\",x.\"package_script_version\",x.\"pending\",x.\"_rp\",x.\"_rf\",x.\"_pc\",x.\"key_name\",x.\"user_name\",x.\"package_name\",x.\"domain_name\",x.\"_rc\",x.\"_ds\" from \"personalization_key_values\" x where (((x.\"pending\" = 1 or not exists (select x_os.\"key_name\" from \"personalization_key_values_os\" x_os where x_os.\"key_name\" = x.\"key_name\" and x_os.\"user_name\" = x.\"user_name\" and x_os.\"package_name\" = x.\"package_name\" and x_os.\"domain_name\" = x.\"domain_name\")))) and ( x.\"package_name\"= ? and x.\"user_name\"= ? and x.\"domain_name\" = ?)";
  }


  @Override
  protected void bind(ResultSetWrapper rs, ServerPersonalization sp)
  {
    // Positions 1 to 13 follow the select lists in this class: value, user_defined,
    // package_script_version, pending, _rp, _rf, _pc, the four key columns, _rc and _ds.
    sp.setValue(ResultUtil.getNullableString(rs, "value", 1));

    sp.setUser_defined(ResultUtil.getBoolean(rs, "user_defined", 2));

    sp.setPackage_script_version(ResultUtil.getString(rs, "package_script_version", 3));

    sp.setPending(ResultUtil.getBoolean(rs, "pending", 4));

    sp.setReplayPending(ResultUtil.getLong(rs, "replayPending", 5));

    sp.setReplayFailure(ResultUtil.getLong(rs, "replayFailure", 6));

    sp.setPendingChange(ResultUtil.getChar(rs, "pendingChange", 7));

    sp.setKey_name(ResultUtil.getString(rs, "key_name", 8));

    sp.setUser_name(ResultUtil.getString(rs, "user_name", 9));

    sp.setPackage_name(ResultUtil.getString(rs, "package_name", 10));

    sp.setDomain_name(ResultUtil.getString(rs, "domain_name", 11));

    sp.setReplayCounter(ResultUtil.getLong(rs, "replayCounter", 12));

    sp.setDisableSubmit(ResultUtil.getBoolean(rs, "disableSubmit", 13));

    sp._isNew = false;
    sp._isDirty = false;

    // A pending entity gets no original state and is flagged invalid; a downloaded row is its own
    // original state, so a copy of it is kept.
    if (sp.isPending())
    {
      sp.i_setOriginalState(null);
      sp.setOriginalStateValid(false);
    }
    else
    {
      ServerPersonalization originalState = new ServerPersonalization(this);
      originalState.copyAll(sp);
      sp.i_setOriginalState(originalState);
    }

  }


  @Override
  protected void submitPending(ServerPersonalization sp)
  {
    // Entities with disableSubmit set are never sent.
    if (sp.getDisableSubmit())
    {
      return;
    }

    LocalTransaction lt = null;
    boolean ok = true;

    try
    {
      lt = getDatabaseDelegate().beginTransaction();
      // Reloads the stored row first, so the check below uses the counters in the database rather
      // than the caller's copy.
      refresh(sp);

      // Sends only when the current counter has not been sent yet. Example: counter 17 with
      // replayPending 0 sends message id 17 and stores replayPending 17; a second call finds 17 ==
      // 17 and does nothing until an update assigns a new counter.
      if (sp.isPending() && sp.getReplayCounter() != sp.getReplayPending())
      {
        // Taken before the row is rewritten; for a create the _os update after sending is skipped.
        boolean isCreate = sp.isCreated();

        JsonMessage msg = new JsonMessage();
        JsonObject header = msg.getHeaders();
        header.setString("pkg", getDatabaseDelegate().getFullPackageName());
        header.setString("mbo", "ServerPersonalization");
        header.setString("method", "replay");
        header.setString("pv", "" + getDatabaseDelegate().getProtocolVersion());
        header.put("ppm", ((MbsDatabaseDelegate) getDatabaseDelegate()).getPpmHeader());
        header.put("upa", ((MbsDatabaseDelegate) getDatabaseDelegate()).getUpaHeader());

        // The id header carries the replay counter, which replayAccepted and replayRejected
        // compare with replayPending to match an answer to this send.
        header.put("id", sp.getReplayCounter());
        msg.setContent(toJson(sp));
        sp.setReplayFailure(0);
        sp.setReplayPending(sp.getReplayCounter());

        // replayPending is written to the pending row before the message goes out, so any later
        // answer can be matched against the stored value.
        update(true, sp);
        refresh(sp);
        getDatabaseDelegate().getQueueConnection().send(msg);
        if (!isCreate)
        {
          update_os(sp);
        }
      }
    }
    catch (Exception e)
    {
      Log.d(MbsServerPersonalizationDelegate.class.getName(), "submitePending", e);
      ok = false;
    }
    finally
    {
      if (lt != null)
      {
        lt.endTransaction(ok);
      }
    }
  }


  @Override
  protected void refresh(ServerPersonalization sp)
  {
    // New entities have no stored row, and _os entities come from the other table, so both are
    // left unchanged.
    if (sp.isNew() || sp._isOsEntity)
    {
      return;
    }

    // load prefers the pending row, so a pending entity is refreshed from its local change;
    // ObjectNotFoundException (22400) is thrown when neither row exists.
    ServerPersonalization ent = load((KeyPackageName) sp.i_pk());
    copyAll(ent, sp);

    if (sp.isPending())
    {
      sp.i_setOriginalState(null);
      sp.setOriginalStateValid(false);
    }
    else
    {
      ServerPersonalization originalState = new ServerPersonalization(this);
      copyAll(sp, originalState);
      sp.i_setOriginalState(originalState);
    }

    sp._isNew = false;
    sp._isDirty = false;
  }


  /**
   * Retrieves the ServerPersonalization entity instance.
   * 
   * @param id - the individual primary key fields identifying the instance.
   * @return the ServerPersonalization entity instance matching id.
   * @throws ObjectNotFoundException when the requested instance cannot be retrieved.
   */
  private ServerPersonalization load(KeyPackageName id)
  {
    ServerPersonalization ent = find(id);
    if (ent == null)
      throw new ObjectNotFoundException(22400);
    return ent;
  }


  private ServerPersonalization find(KeyPackageName id)
  {
    // Ordering by pending reads the downloaded row (0) before the pending one (1), and find stops
    // at a pending row, so the result is the pending row when one exists, otherwise the downloaded
    // row.
    return find(id, "select \"value\",\"user_defined\",\"package_script_version\",\"pending\",\"_rp\",\"_rf"
      + "\",\"_pc\",\"key_name\",\"user_name\",\"package_name\",\"domain_name\",\"_rc\",\"_ds\" from "
      + "personalization_key_values where \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=? " + "order by \"pending\"", false,
      false);
  }


  private ServerPersonalization find(KeyPackageName id, String selectsql, boolean findOs, boolean findNotPending)
  {
    // findOs marks each row read as an _os entity; findNotPending asks for the first downloaded
    // row instead of preferring the pending one. Returns null when no row matches.
    ConnectionWrapper cm = null;
    ManagedQuery mps = null;
    try
    {
      cm = getDatabaseDelegate().acquireDBReadConnection();
      ServerPersonalization rt = null;
      mps = ManagedQuery.prepare(cm, selectsql);
      StatementWrapper ps = mps.getStatement();

      StatementUtil.setString(cm, ps, "key_name", 1, id.getKey_name());

      StatementUtil.setString(cm, ps, "user_name", 2, id.getUser_name());

      StatementUtil.setString(cm, ps, "package_name", 3, id.getPackage_name());

      StatementUtil.setString(cm, ps, "domain_name", 4, id.getDomain_name());

      ResultSetWrapper rs = mps.execute();
      int count = 0;
      while (ResultUtil.next(rs))
      {
        rt = new ServerPersonalization(this);
        rt.bind(rs);
        count++;
        // Because _os rows are forced to non-pending, the pending break below never fires for them
        // and the last row read is returned.
        if (findOs)
        {
          rt._isOsEntity = true;
          rt.setPending(false);
        }
        // With findNotPending, pending rows are discarded and the first downloaded row ends the
        // loop; a key with only a pending row yields null.
        if (!findNotPending)
        {
          // prefer the pending row, otherwise keep the last one read
          if (rt.isPending())
            break;
        }
        else if (!rt.isPending())
          break;
        else
          rt = null;
      }
      return rt;
    }
    catch (PersistenceException ex)
    {
      throw ex;
    }
    finally
    {
      if (mps != null)
        mps.close();
      getDatabaseDelegate().releaseDBConnection();
    }
  }


  private JsonObject toJson(ServerPersonalization sp)
  {
    // Only the data columns, disableSubmit and the key go into the content; the counter travels in
    // the id header. _op is 'C' for an entity never stored, otherwise its stored pending-change
    // code.
    JsonObject o = new JsonObject();
    o.put("disableSubmit", sp.getDisableSubmit());

    o.put("domain_name", sp.getDomain_name());

    o.put("key_name", sp.getKey_name());

    o.put("package_name", sp.getPackage_name());

    o.put("package_script_version", sp.getPackage_script_version());

    o.put("user_name", sp.getUser_name());

    // Nullable column
    o.put("value", sp.getValue());

    if (sp.isNew())
      o.put("_op", 'C');
    else
      o.put("_op", sp.getPendingChange());
    return o;
  }


  /**
   * Writes the entity's current values over its saved prior state in the _os table; submitPending
   * calls it after sending a change that is not a create.
   */
  private void update_os(ServerPersonalization sp)
  {
    try
    {
      ConnectionWrapper cw = getDatabaseDelegate().acquireDBWriteConnection();
      Connection conn = (Connection) cw.getConnection();
      PreparedStatement ps = conn.prepareStatement("update personalization_key_values_os set "
        + "\"value\"=?,\"user_defined\"=?,\"package_script_version\"=?," + "\"_rp\"=?,\"_rf\"=?,\"_pc\"=?,\"_rc\"=?,\"_ds\"=? "
        + "where \"pending\"=? and \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=?");

      try
      {
        StatementUtil.setNullableString(cw, ps, "value", 1, sp.getValue());

        StatementUtil.setBoolean(cw, ps, "user_defined", 2, sp.getUser_defined());

        StatementUtil.setString(cw, ps, "package_script_version", 3, sp.getPackage_script_version());

        StatementUtil.setLong(cw, ps, "replayPending", 4, sp.getReplayPending());

        StatementUtil.setLong(cw, ps, "replayFailure", 5, sp.getReplayFailure());

        StatementUtil.setChar(cw, ps, "pendingChange", 6, sp.getPendingChange());

        StatementUtil.setLong(cw, ps, "replayCounter", 7, sp.getReplayCounter());

        StatementUtil.setBoolean(cw, ps, "disableSubmit", 8, sp.getDisableSubmit());

        // the original-state row is matched as non-pending
        boolean savePending = sp.isPending();
        sp.setPending(false);
        StatementUtil.setBoolean(cw, ps, "pending", 9, sp.isPending());
        // Restored right after binding, so only the statement sees false and the entity keeps its
        // own flag.
        sp.setPending(savePending);

        StatementUtil.setString(cw, ps, "key_name", 10, sp.getKey_name());

        StatementUtil.setString(cw, ps, "user_name", 11, sp.getUser_name());

        StatementUtil.setString(cw, ps, "package_name", 12, sp.getPackage_name());

        StatementUtil.setString(cw, ps, "domain_name", 13, sp.getDomain_name());

        ps.execute();
        // The entity's original state is flagged invalid once the _os row has been overwritten.
        sp.setOriginalStateValid(false);
      }
      catch (PersistenceException ex)
      {
        throw ex;
      }
      finally
      {
        if (ps != null)
        {
          ps.close();
        }
        getDatabaseDelegate().releaseDBConnection();
      }
    }
    catch (ULjException e)
    {
      throw new PersistenceException(21012, e);
    }
  }


  @Override
  public void importHandler(JsonArray jsonArray)
  {
    // Each array element must be a JsonObject; any other element type fails the cast.
    CallbackHandler cbh = getDatabaseDelegate().getCallbackHandler();

    for (Object obj : jsonArray)
    {
      JsonObject object = (JsonObject) obj;
      ServerPersonalization server = fromJSON(object);
      // _isDirty is saved around the two setters so the value decoded from _op ('U') survives
      // them.
      boolean isDirty = server._isDirty;
      server.setPendingChange('N');
      server.setReplayPending(0);
      server._isDirty = isDirty;
      // The copy is taken before the beforeImport callbacks and importData run, so onImport
      // receives the values as decoded, not as changed by those steps.
      ServerPersonalization serverCopy = new ServerPersonalization(this);
      serverCopy.copyAll(server);

      // Both the delegate-wide handler and the entity class handler see each import, the
      // delegate-wide one first.
      cbh.beforeImport(server);
      ServerPersonalization.getCallbackHandler().beforeImport(server);

      importData(server, object);

      cbh.onImport(serverCopy);
      ServerPersonalization.getCallbackHandler().onImport(serverCopy);

    }
  }


  /**
   * Imports the data
   * 
   * @param server - The server's entity
   * @param object - The json data
   */
  private void importData(ServerPersonalization server, JsonObject object)
  {
    // The flags come from _op in fromJSON: 'C' gives create, 'U' update, 'D' delete, and any other
    // code none of them, which is treated as an upsert.
    boolean upsert = !server.isDeleted() && !server.isNew() && !server.isDirty();
    boolean create = server.isNew();
    boolean update = server.isDirty();
    boolean delete = server.isDeleted();
    Exception createEx = null;

    server.setPendingChange('N');

    // An upsert or create first tries a plain insert of the downloaded row; if the insert throws,
    // the object is handled as an update and the error is kept for reporting.
    if (upsert || create)
    {
      try
      {
        create(false, server);
      }
      catch (Exception e)
      {
        createEx = e;
        server.setDirty(true);
        update = true;
      }
    }

    // Deletion removes only the downloaded row (pending false); a pending local row for the same
    // key stays.
    if (delete)
    {
      delete(false, server);
    }
    else if (update)
    {
      // The stored downloaded row fills every field the message left out before that row is
      // rewritten.
      ServerPersonalization client = getDownloadState((KeyPackageName) server.i_pk());
      if (client != null)
      {
        merge(server, client, object);
        update(false, server);
      }
      else
      {
        // A missing row is reported to onMessageException rather than thrown: code 21012 carrying
        // the insert failure when the insert failed, otherwise 21129.
        PersistenceException throwEx;
        if (createEx != null)
          throwEx =
            new PersistenceException(21012, "Exception occured when importing an ServerPersonalization instance: "
              + server.i_pk(), createEx);
        else
          throwEx =
            new PersistenceException(21129, "Import message try to update an unexisting ServerPersonalization instance: "
              + server.i_pk());

        getDatabaseDelegate().getCallbackHandler().onMessageException(throwEx);
      }
    }
  }


  private ServerPersonalization getDownloadState(KeyPackageName id)
  {
    // findNotPending true returns the downloaded row, or null when only a pending row or no row
    // exists.
    return find(id, "select \"value\",\"user_defined\",\"package_script_version\",\"pending\",\"_rp\""
      + ",\"_rf\",\"_pc\",\"key_name\",\"user_name\",\"package_name\",\"domain_name\",\"_rc\",\"_ds\" "
      + "from personalization_key_values where \"key_name\"=? and \"user_name\"=? "
      + "and \"package_name\"=? and \"domain_name\"=? order by \"pending\"", false, true);
  }


  private ServerPersonalization fromJSON(JsonObject o)
  {
    // Field names mirror the entity properties, except that the counter is read from _rc; a null
    // object gives null.
    if (o == null)
      return null;
    ServerPersonalization obj = new ServerPersonalization(this);

    // Nullable column
    obj.setValue(o.getNullableString("value"));

    obj.setUser_defined(o.getBoolean("user_defined"));

    obj.setPackage_script_version(o.getString("package_script_version"));

    obj.setPending(o.getBoolean("pending"));

    obj.setReplayPending(o.getLong("replayPending"));

    obj.setReplayFailure(o.getLong("replayFailure"));

    obj.setPendingChange(o.getChar("pendingChange"));

    obj.setKey_name(o.getString("key_name"));

    obj.setUser_name(o.getString("user_name"));

    obj.setPackage_name(o.getString("package_name"));

    obj.setDomain_name(o.getString("domain_name"));

    obj.setReplayCounter(o.getLong("_rc"));

    obj.setDisableSubmit(o.getBoolean("disableSubmit"));

    // The internal MLI values
    char op = o.getChar("_op");
    // Any _op other than 'C', 'U' or 'D' leaves all three flags false.
    obj._isNew = op == 'C';
    obj._isDirty = op == 'U';
    obj._isDeleted = op == 'D';
    return obj;
  }


  private void merge(ServerPersonalization toEntity, ServerPersonalization fromEntity, JsonObject o)
  {
    // Only fields absent from the message (o.get returns null) are taken from the stored entity,
    // but replayPending and pendingChange are reset to 0 and 'N' instead of copied; _isDirty is
    // restored at the end so the setters do not change it.
    boolean isDirty = toEntity._isDirty;

    if (o.get("value") == null)
      toEntity.setValue(fromEntity.getValue());

    if (o.get("user_defined") == null)
      toEntity.setUser_defined(fromEntity.getUser_defined());

    if (o.get("package_script_version") == null)
      toEntity.setPackage_script_version(fromEntity.getPackage_script_version());

    if (o.get("pending") == null)
      toEntity.setPending(fromEntity.getPending());

    if (o.get("replayPending") == null)
      toEntity.setReplayPending(0);

    if (o.get("replayFailure") == null)
      toEntity.setReplayFailure(fromEntity.getReplayFailure());

    if (o.get("pendingChange") == null)
      toEntity.setPendingChange('N');

    if (o.get("key_name") == null)
      toEntity.setKey_name(fromEntity.getKey_name());

    if (o.get("user_name") == null)
      toEntity.setUser_name(fromEntity.getUser_name());

    if (o.get("package_name") == null)
      toEntity.setPackage_name(fromEntity.getPackage_name());

    if (o.get("domain_name") == null)
      toEntity.setDomain_name(fromEntity.getDomain_name());

    if (o.get("_rc") == null)
      toEntity.setReplayCounter(fromEntity.getReplayCounter());

    if (o.get("disableSubmit") == null)
      toEntity.setDisableSubmit(fromEntity.getDisableSubmit());
    toEntity._isDirty = isDirty;
  }


  @Override
  public void replayAccepted(JsonObject header, JsonObject content)
  {
    ServerPersonalization server;
    // The id header is parsed from a string; a missing or non-numeric value throws before anything
    // is changed.
    long id = Long.valueOf(header.getString("id"));
    KeyPackageName key = retrieveKeyFromContent(content);
    // find prefers the pending row, the one the replay was sent from.
    ServerPersonalization client = find(key);

    //notify the cb
    getDatabaseDelegate().getCallbackHandler().onReplaySuccess(client);

    // The answer only counts when it matches the replay still in flight, that is, when
    // replayPending equals the message id.
    if (client != null && client.isPending())
    {
      long rc = client.getReplayPending();
      if (rc == id)
      {
        // Counter equal to replayPending means no local change followed the send, so the pending
        // row and its _os row are dropped. Otherwise a newer change exists: sent with counter 17,
        // then updated to 23, accepting 17 sets replayPending to 0, so submitPending later sends
        // 23.
        if (rc == client.getReplayCounter())
        {
          cancelPending(client, false);
          // When not subscribed, the accepted values are written as the downloaded row with both
          // counters zeroed, inserted or overwriting the existing one.
          if (!((MbsDatabaseDelegate) getDatabaseDelegate()).isSubscribed())
          {
            client.setReplayCounter(0);
            client.setReplayPending(0);

            server = getDownloadState((KeyPackageName) client.i_pk());

            if (server == null)
              create(false, client);
            else
              update(false, client);
          }
        }
        else
        {
          client.setReplayPending(0);
          client.setReplayFailure(0);
          update(true, client);
        }
      }
    }

    // Both handlers are told of success even when client is null or the ids did not match.
    ServerPersonalization.getCallbackHandler().onReplaySuccess(client);
  }


  @Override
  public void replayRejected(JsonObject header, JsonObject content)
  {
    // Nothing changes and no callback fires unless the stored row's replayPending equals the
    // rejected id.
    long id = Long.valueOf(header.getString("id"));
    KeyPackageName key = retrieveKeyFromContent(content);
    ServerPersonalization client = find(key);
    ServerPersonalization downloadState = null;
    if (client != null)
    {
      // Read before the pending row is rewritten below; when set, it gets _update_os afterwards.
      downloadState = (ServerPersonalization) client.i_getDownloadState();
    }
    if (client != null && client.getReplayPending() == id)
    {
      // The failure is recorded as the rejected id, and a fresh counter with replayPending 0
      // returns the row to the state submitPending sends from; rejecting 17 stores replayFailure
      // 17 and a new counter such as 24.
      client.setReplayPending(0);
      client.setReplayCounter(getDatabaseDelegate().generateLocalId());
      client.setReplayFailure(id);
      update(true, client);
      if (downloadState != null)
      {
        downloadState._update_os();
      }

      //notify callbackHandler
      getDatabaseDelegate().getCallbackHandler().onReplayFailure(client);
      ServerPersonalization.getCallbackHandler().onReplayFailure(client);
    }
  }


  private void cancelPending(ServerPersonalization sp, boolean forceDeleteChildren)
  {
    // A write connection is held for the whole cancel and released in finally, around the acquires
    // made inside by delete and refresh.
    getDatabaseDelegate().acquireDBWriteConnection();
    try
    {
      if (sp.isPending())
      {
        boolean isDeleted = sp.isDeleted();
        // Removes the pending row and, when an original state is set, its _os row; refresh then
        // reloads the stored row, and if none is found the entity is just marked not pending.
        delete(true, sp);
        try
        {
          sp.refresh();
        }
        catch (ObjectNotFoundException e)
        {
          Log.d(MbsServerPersonalizationDelegate.class.getName(), "cancelPending", e);
          sp.setPending(false);
        }

        // delete(true, ...) always sets _isDeleted; it is cleared again only when the entity was
        // already marked deleted before the cancel.
        if (isDeleted)
        {
          sp._isDeleted = false;
        }
      }
    }
    finally
    {
      getDatabaseDelegate().releaseDBConnection();
    }
  }


  private KeyPackageName retrieveKeyFromContent(JsonObject content)
  {
    // Accepts three shapes: a nested MLI.KeyPackageName object, content whose only field is id
    // holding the key, or a full entity object whose key comes from fromJSON; if that last attempt
    // throws, the error is logged and null returned.
    KeyPackageName key = null;
    if (content.get("MLI.KeyPackageName") != null)
    {
      key = getKeyPackageNameFromJSON((JsonObject) content.get("MLI.KeyPackageName"));
    }
    else if (content.size() == 1 && content.get("id") != null)
    {
      // Key sent as the only "id" field
      key = getKeyPackageNameFromJSON((JsonObject) content.get("id"));
    }
    else
    {
      try
      {
        key = (KeyPackageName) fromJSON(content).i_pk();
      }
      catch (Exception e)
      {
        Log.d(MbsServerPersonalizationDelegate.class.getName(), "retrieveKeyFromContent", e);
      }
    }
    return key;
  }


  private KeyPackageName getKeyPackageNameFromJSON(JsonObject o)
  {
    // Builds the key from key_name, domain_name, package_name and user_name; null input gives
    // null.
    if (o == null)
      return null;
    KeyPackageName obj = new KeyPackageName();

    // Key column
    obj.setKey_name(o.getString("key_name"));

    // Key column
    obj.setDomain_name(o.getString("domain_name"));

    // Key column
    obj.setPackage_name(o.getString("package_name"));

    // Key column
    obj.setUser_name(o.getString("user_name"));

    return obj;
  }


  @Override
  public void streamImportHandler(JsonStreamParser parser)
  {
    // Same steps as importHandler, but each object is assembled from the stream by
    // importFromStream instead of taken from a parsed array.
    CallbackHandler cbh = getDatabaseDelegate().getCallbackHandler();

    // state 2 ends the array of imported objects
    while (parser.nextState() != 2)
    {
      JsonObject object = importFromStream(parser);
      ServerPersonalization server = fromJSON(object);
      boolean isDirty = server._isDirty;
      server.setPendingChange('N');
      server.setReplayPending(0);
      server._isDirty = isDirty;
      ServerPersonalization serverCopy = new ServerPersonalization(this);
      serverCopy.copyAll(server);

      cbh.beforeImport(server);
      ServerPersonalization.getCallbackHandler().beforeImport(server);

      importData(server, object);

      cbh.onImport(serverCopy);
      ServerPersonalization.getCallbackHandler().onImport(serverCopy);
    }
  }


  public JsonObject importFromStream(JsonStreamParser parser)
  {
    // Builds a JsonObject with the field names fromJSON reads, so both import paths share
    // fromJSON, importData and merge. Booleans are wrapped in BooleanValue and longs in
    // NumberValue made from their decimal text; pendingChange is stored as a one-character string
    // and _op as a char.
    JsonObject o = new JsonObject();
    // state 4 ends the object, 5 is a field name, 9 a null value
    while (parser.nextState() != 4)
    {
      // Field names not matched below are passed over without storing their value.
      if (parser._state == 5)
      {
        String n = parser.getFieldName();
        // Moves to the value token; a null value is stored as an explicit null, which merge treats
        // like an absent field.
        parser.nextState();
        if (parser._state == 9)
        {
          o.put(n, null);
          continue;
        }
        else if (n.equals("value"))
        {
          o.put("value", parser.getStringValue());
          continue;
        }
        else if (n.equals("user_defined"))
        {
          BooleanValue userDefinedValue = new BooleanValue();
          userDefinedValue.setValue(parser.getBooleanValue());
          o.put("user_defined", userDefinedValue);
          continue;
        }
        else if (n.equals("package_script_version"))
        {
          o.put("package_script_version", parser.getStringValue());
          continue;
        }
        else if (n.equals("pending"))
        {
          BooleanValue pendingValue = new BooleanValue();
          pendingValue.setValue(parser.getBooleanValue());
          o.put("pending", pendingValue);
          continue;
        }
        else if (n.equals("replayPending"))
        {
          NumberValue replayPendingValue = new NumberValue(String.valueOf(parser.getLongValue()));
          o.put("replayPending", replayPendingValue);
          continue;
        }
        else if (n.equals("replayFailure"))
        {
          NumberValue replayFailureValue = new NumberValue(String.valueOf(parser.getLongValue()));
          o.put("replayFailure", replayFailureValue);
          continue;
        }
        else if (n.equals("pendingChange"))
        {
          o.put("pendingChange", String.valueOf(parser.getCharValue()));
          continue;
        }
        else if (n.equals("key_name"))
        {
          o.put("key_name", parser.getStringValue());
          continue;
        }
        else if (n.equals("user_name"))
        {
          o.put("user_name", parser.getStringValue());
          continue;
        }
        else if (n.equals("package_name"))
        {
          o.put("package_name", parser.getStringValue());
          continue;
        }
        else if (n.equals("domain_name"))
        {
          o.put("domain_name", parser.getStringValue());
          continue;
        }
        else if (n.equals("_rc"))
        {
          NumberValue replayCounterValue = new NumberValue(String.valueOf(parser.getLongValue()));
          o.put("_rc", replayCounterValue);
          continue;
        }
        else if (n.equals("disableSubmit"))
        {
          BooleanValue disableSubmitValue = new BooleanValue();
          disableSubmitValue.setValue(parser.getBooleanValue());
          o.put("disableSubmit", disableSubmitValue);
          continue;
        }
        else if (n.equals("_op"))
        {
          o.put("_op", parser.getCharValue());
          continue;
        }
      }
    }
    return o;
  }


  public GenericList<AbstractLocalEntity> searchResults(Object search)
  {
    // Search is not available in this delegate; every call throws.
    throw new UnsupportedOperationException("This operation is only support doe backend search.");
  }


  @Override
  public void searchAccepted(JsonObject header, JsonObject content)
  {
    throw new UnsupportedOperationException("This operation is only support MBS model.");
  }


  @Override
  public void searchRejected(JsonObject header, JsonObject content)
  {
    throw new UnsupportedOperationException("This operation is only support MBS model.");
  }


  /**
   * Find the overshadow version of ServerPersonalization.
   * 
   * @param id - the individual primary key fields identifying the instance. Must not be null.
   * @return the overshadow ServerPersonalization instance matching id, or null if not overshadowed
   */
  protected ServerPersonalization findOs(KeyPackageName id)
  {
    // findOs true marks the row as an _os entity, which refresh leaves alone, and forces pending
    // false, so the last row read is returned; null when the key has no _os row.
    return find(id, "select \"value\",\"user_defined\",\"package_script_version\",\"pending\",\"_rp\",\"_rf"
      + "\",\"_pc\",\"key_name\",\"user_name\",\"package_name\",\"domain_name\",\"_rc\",\"_ds\" from "
      + "personalization_key_values_os where \"key_name\"=? and \"user_name\"=? and \"package_name\"=? and \"domain_name\"=? "
      + "order by \"pending\"", true, false);
  }


  /**
   * Created on first use by getMessageListener and null until then.
   */
  private MBOMessageListener mListener = null;
}
