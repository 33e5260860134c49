/*
 * Reads and writes one large binary or string column of a saved parent entity. It builds SQL
 * against the parent's table, or against its "_os" table when the parent is in original state, and
 * keys each row by the parent's key columns plus an optional "pending" column.
 * bindValueToStatement fills placeholders in the same order that getWhereClause emits them. The
 * length is cached in _length, with -1 meaning not loaded, and is backed by a companion
 * "<attribute>Length" column. openConnection reports whether it acquired _conn, so that only the
 * acquiring caller releases it through closeConnection.
 */
package com.sybase.sup.client.persistence;

import android.util.Log;

import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.ObjectNotSavedException;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.DataType;
import com.sybase.reflection.EntityMetaData;

import java.util.List;

public abstract class BigData {
	protected String _attributeName;
	protected AbstractLocalEntity _parent;
	protected ConnectionWrapper _conn;
	protected boolean _isNull;

	protected long _writeLength = 0;
	protected long _position;
	/**
	 * -1 marks the length as unknown; getLength queries the database only while it is -1.
	 */
	protected long _length = -1;
	protected StatementWrapper _writeStatement;
	protected String _writeNullSql;
	protected ManagedQuery _readQuery;

	public BigData(AbstractLocalEntity parent, String attributeName) {
		_parent = parent;
		_attributeName = attributeName;
	}

	/**
	 * Valid only while a stream is open, which is signalled by a non-null _conn, on a saved parent
	 * whose value is not null.
	 */
	public long getPosition() {
		if (_parent.isNew()) {
			throw new ObjectNotSavedException(22600,
					"Instance must be saved before this method");
		}
		if (isNull()) {
			throw new ObjectNotFoundException(22401,
					"Big binary value in database is empty");
		}
		if (_conn == null) {
			throw new StreamNotOpenException(23000, "Stream not open");
		}

		return _position;
	}

	protected boolean isOS() {
		if (_parent instanceof AbstractEntity
				&& ((AbstractEntity) _parent).isOriginalState())
			return true;
		return false;
	}

	/**
	 * Clears the cached length, pending write length and position so the next getLength reads the
	 * database again.
	 */
	public void refresh() {
		_length = -1;
		_writeLength = 0;
		_position = 0;
	}

	/**
	 * Gets the table name for the big binary/string column, using the _os
	 * table when the parent is in original state.
	 * 
	 * @return The table name including double-quote characters (")
	 */
	protected String getTableName() {
		// Assumes the table name ends with a quote: "\"Item\"" loses its last character and
		// becomes "\"Item_os\"".
		EntityMetaData emd = (EntityMetaData) _parent.getClassMetaData();
		if (isOS())
			// _os table
			return emd.getTable().substring(0, emd.getTable().length() - 1)
					+ "_os\"";
		else
			return emd.getTable();
	}

	public abstract boolean isNull();

	protected abstract long loadLengthForMBS();

	public long getLength() {
		if (_parent.isNew())
			throw new ObjectNotSavedException(22600,
					"Instance must be saved first");
		if (this.isNull())
			throw new ObjectNotFoundException(22401,
					"Big Binary or Big String column is empty in database");
		if (_length != -1)
			return _length;
		loadLengthFromDB();
		return _length;
	}

	/**
	 * Selects the length column for this row, binding keys from position 1 because the SQL has no
	 * other placeholders. If no row matches, _length keeps its previous value.
	 */
	protected void loadLengthFromDB() {
		ResultSetWrapper rs = null;
		ManagedQuery mq = null;
		// The read connection is released in the finally block, before the MBS branch below opens
		// a write connection of its own.
		boolean toClose = openConnection(false);
		try {
			StringBuffer sql = new StringBuffer("select ");
			AttributeMetaData lengthAtt = _parent.getClassMetaData()
					.getAttribute(_attributeName + "Length");
			sql.append(lengthAtt.getColumn());
			sql.append(" from ");
			sql.append(getTableName() + " " + getWhereClause());
			mq = ManagedQuery.prepare(_conn, sql.toString());
			this.bindValueToStatement(mq.getStatement(), 0);
			rs = mq.execute();
			if (rs.next()) {
				_length = rs.getInt(1, lengthAtt.getColumn());
				lengthAtt.setValue(_parent, _length);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (mq != null)
				mq.close();
			if (toClose)
				closeConnection();
		}
		if (ContextRepository.getInstance().getSyncType() == ContextRepository.SyncType.MBS) {
			// If no length was found under MBS sync, the subclass computes it and it is written
			// back. _writeLength is borrowed because saveLengthToTable writes that field, and the
			// finally block restores it even when the update fails.
			if (_length == -1) {
				long savedWriteLength = _writeLength;
				_writeLength = loadLengthForMBS();
				try {
					saveLengthToDB();
				} finally {
					_writeLength = savedWriteLength;
				}
			}
		}
	}

	protected void saveLengthToDB() {
		saveLengthToTable(getTableName());
	}

	private void saveLengthToTable(String tableName) {
		boolean toClose = openConnection(true);
		StringBuffer sql = new StringBuffer("update ");
		sql.append(tableName);
		sql.append(" set ");
		AttributeMetaData lengthAtt = _parent.getClassMetaData().getAttribute(
				_attributeName + "Length");
		// The length is concatenated as a literal, so the only parameters are the key and pending
		// values, bound from offset 0.
		sql.append(lengthAtt.getColumn() + "=" + this._writeLength);
		sql.append(" " + getWhereClause());
		ManagedStatement ms = null;
		try {
			ms = ManagedStatement.prepare(_conn, sql.toString());
			bindValueToStatement(ms.getStatement(), 0);
			ms.execute();
			// The cache and the parent attribute change only after the update has executed without
			// throwing.
			_length = _writeLength;
			lengthAtt.setValue(_parent, _length);
		} finally {
			ms.close();
			if (toClose)
				closeConnection();
		}

	}

	/**
	 * With keys id and code and a "pending" attribute, this yields "where id=? and code=? and
	 * pending=?".
	 */
	protected String getWhereClause() {
		StringBuffer sb = new StringBuffer("where ");

		// Set the key columns with the values
		EntityMetaData emd = (EntityMetaData) _parent.getClassMetaData();
		List<AttributeMetaData> keyAtts = emd.getKeyAttributes();

		for (int i = 0; i < keyAtts.size(); i++) {
			AttributeMetaData key = keyAtts.get(i);
			sb.append(key.getColumn() + "=?");
			if (i != keyAtts.size() - 1)
				sb.append(" and ");
		}

		AttributeMetaData att = emd.tryGetAttribute("pending");
		if (att != null)
			sb.append(" and " + att.getColumn() + "=?");
		return sb.toString();
	}

	/**
	 * offset shifts every position. With offset 1 and two keys, the keys bind at 2 and 3 and
	 * pending at 4, which leaves position 1 for the written value.
	 */
	protected void bindValueToStatement(StatementWrapper stat, int offset) {
		EntityMetaData emd = (EntityMetaData) _parent.getClassMetaData();
		List<AttributeMetaData> keyAtts = emd.getKeyAttributes();
		for (int i = 0; i < keyAtts.size(); i++) {
			AttributeMetaData key = keyAtts.get(i);
			_parent.getEntityDelegate().bindParameterInStmtWrapper(stat,
					i + 1 + offset, key.getDataType(), key.getValue(_parent));
		}
		if (emd.getAttributeMap().containsKey("pending")) {
			_parent.getEntityDelegate().bindParameterInStmtWrapper(stat,
					keyAtts.size() + 1 + offset, DataType.Boolean,
					emd.getAttribute("pending").getValue(_parent));
		}
	}

	/**
	 * Returns true only when this call acquired the connection, and that caller must then call
	 * closeConnection.
	 */
	protected boolean openConnection(boolean isWrite) {
		if (_conn == null) {
			if (isWrite)
				_conn = _parent.getClassDelegate().getDatabaseDelegate()
						.acquireDBWriteConnection();
			else
				_conn = _parent.getClassDelegate().getDatabaseDelegate()
						.acquireDBReadConnection();
			return true;
		}
		return false;
	}

	/**
	 * _conn is cleared only after a successful release. If release throws, the error is logged and
	 * _conn stays set, so openConnection keeps reusing it.
	 */
	protected void closeConnection() {
		if (_conn != null) {
			try {
				_parent.getClassDelegate().getDatabaseDelegate()
						.releaseDBConnection();
				_conn = null;
			} catch (RuntimeException e) {
				Log.e("release connection fail",
						"You must release the connection in the same thread which required it", e);
			}
		}
	}

	/**
	 * Prepared once and then cached, using the current _conn; position 1 is left for the value the
	 * subclass binds.
	 */
	protected void prepareWriteStatement() {
		if (this._writeStatement == null) {
			String sql = getWriteSql("?");
			ManagedStatement ms = ManagedStatement.prepare(_conn, sql);
			bindValueToStatement(ms.getStatement(), 1);
			_writeStatement = ms.getStatement();
		}
	}

	/**
	 * Only the SQL text is cached, so each call prepares a new statement with the keys bound from
	 * position 1.
	 */
	protected StatementWrapper getWriteNullStatement() {
		if (_writeNullSql == null)
			_writeNullSql = getWriteSql("null");
		ManagedStatement ms = ManagedStatement.prepare(_conn, _writeNullSql);
		this.bindValueToStatement(ms.getStatement(), 0);
		return ms.getStatement();
	}

	/**
	 * value is inserted verbatim, so "?" yields a parameter and "null" clears the column.
	 */
	private String getWriteSql(String value) {
		StringBuffer sql = new StringBuffer("update ");
		EntityMetaData emd = (EntityMetaData) _parent.getClassMetaData();
		sql.append(getTableName());
		sql.append(" set ");
		AttributeMetaData amd = emd.getAttribute(_attributeName);
		sql.append(amd.getColumn() + "=" + value);
		sql.append(" " + getWhereClause());
		return sql.toString();
	}
}
