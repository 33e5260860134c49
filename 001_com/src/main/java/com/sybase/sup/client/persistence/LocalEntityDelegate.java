/*
 * Provides finder and query operations for one local entity type. Key lookups and attribute
 * finders build a select over the entity's plain persistent columns, append one equality predicate
 * per named attribute, bind typed values, and turn each row into a new entity through read_rs. The
 * column list and the select text are built once on first use and reused by later calls. The
 * findWithQuery and findWithSQL variants run a Query object or caller-supplied SQL, with optional
 * skip/take paging and caller-typed parameters. Every finder acquires a read connection from the
 * database delegate and releases it in a finally block once it was acquired.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.ulj.ConnectionUtil;
import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.SqlTrace;
import com.sybase.collections.GenericList;
import com.sybase.collections.StringList;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.AbstractEntity;
import com.sybase.persistence.AbstractLocalEntity;
import com.sybase.persistence.AbstractStructure;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.ObjectNotFoundException;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.QueryResultSet;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.ClassWithMetaData;
import com.sybase.reflection.DataType;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.NoSuchAttributeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is a delegate class for client-side persistence. Provides finder and
 * query support methods for local entities.
 */
public class LocalEntityDelegate extends ClassDelegate {
	/**
	 * Columns read by findEntities, in select order; null until setupAttributeLists fills it under
	 * the instance lock.
	 */
	private ArrayList<AttributeMetaData> findAllAttrList = null;
	/**
	 * Association attributes, collected in the same pass as findAllAttrList.
	 */
	private ArrayList<AttributeMetaData> relationAttrList = null;
	/**
	 * Select text built from findAllAttrList on the first getFindAllQuery call and reused
	 * afterwards.
	 */
	private String findAllQuery = null;

	/**
	 * Constructor.
	 * 
	 * @param entityName
	 *            the entity name.
	 * @param entityClass
	 *            the entity generated class.
	 * @param metadata
	 *            the entity meta data class.
	 * @param dbDelegate
	 *            the owning DatabaseDelegate.
	 */
	public LocalEntityDelegate(String entityName, Class entityClass,
			EntityMetaData metadata, DatabaseDelegate dbDelegate) {
		super(entityName, entityClass, metadata, dbDelegate);
	}

	/* Start of finders */
	/**
	 * Find an entity object by the given primary key.
	 * 
	 * @param keys
	 *            keys identifying the entity
	 * @return the found entity. If not found, return null
	 */
	public AbstractLocalEntity findEntityWithKeys(List<Object> keys) {
		// Key attribute names are taken in metadata order; findEntities pairs names with values by
		// position, so keys must follow this same order.
		String[] keyAttributes;
		keyAttributes = new String[((EntityMetaData) getClassMetaData())
				.getKeyAttributes().size()];
		for (int i = 0; i < keyAttributes.length; i++) {
			keyAttributes[i] = ((EntityMetaData) getClassMetaData())
					.getKeyAttributes().get(i).getName();
		}

		// A wrong count is rejected before any database access; for example, a two-part key given
		// one value raises 21122.
		if (keys.size() != keyAttributes.length) {
			throw new PersistenceException(21122,
					"Input key values does not match with Entity's meta data!");
		}

		// Zero rows gives null and one row gives that entity; two or more rows for the same key
		// fall through to the 21119 duplicate-key error, with the keys as its argument.
		GenericList list = findEntities(keyAttributes, keys.toArray());
		if (list.size() == 1) {
			return (AbstractLocalEntity) list.item(0);
		} else if (list.size() == 0) {
			return null;
		}
		Object[] args = new Object[1];
		args[0] = keys;
		throw new PersistenceException(
				21119, "Duplicate primary key : "
						+ keys, args);
	}

	/**
	 * A null paramNames means no predicate, so every row of the table is returned; otherwise each
	 * name is ANDed as an equality test against the value at the same index.
	 */
	public GenericList findEntities(String[] paramNames, Object[] values) {
		int nParams = 0;
		AttributeMetaData[] paramAttrs = null;
		if (paramNames != null) {
			nParams = paramNames.length;
			// When paramNames is null, values is not checked at all.
			if (values == null || (nParams != values.length)) {
				throw new PersistenceException(21107,
						"missing values in finder method");
			}
			if (nParams > 0) {
				paramAttrs = new AttributeMetaData[nParams];
				for (int i = 0; i < nParams; i++) {
					// All names are resolved before a connection is taken, so an unknown name
					// raises 32000 without touching the database.
					AttributeMetaData amd = getClassMetaData().getAttribute(
							paramNames[i]);
					if (amd == null) {
						throw new NoSuchAttributeException(
								32000);
					}
					paramAttrs[i] = amd;
				}
			}
		}
		ConnectionWrapper conn = null;
		try {
			conn = dbDelegate.acquireDBReadConnection();

			// read_rs binds rows with the same list the select was built from, so result column
			// positions line up with attrList.
			List<AttributeMetaData> attrList = getFindAllAttrList();
			String query = getFindAllQuery();
			if (nParams > 0) { // only apply predicate if we have
								// parameters
				StringBuffer sb = new StringBuffer(query);
				sb.append(" where (x.");

				for (int i = 0; i < nParams; i++) {
					if (i != 0) {
						// add 'and' for following predicates
						sb.append(" and x.");
					}
					sb.append(paramAttrs[i].getColumn() + "=?");
				}
				sb.append(")");
				query = sb.toString();
			}

			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "findEntities: " + query);
			}

			ManagedQuery mq = ManagedQuery.prepare(conn, query);
			if (nParams > 0) {
				StatementWrapper ps = mq.getStatement();
				for (int i = 0; i < nParams; i++) {

					AttributeMetaData amd = paramAttrs[i];

					// Placeholders are 1-based, hence i + 1; the attribute's declared type picks
					// the setter, and a value of another Java class fails on the cast inside
					// bindParameterInStmtWrapper.
					bindParameterInStmtWrapper(ps, i + 1, amd.getDataType(),
							values[i]);

				}
			}

			// read_rs executes and closes the managed query; the connection is released afterwards
			// in the finally block.
			return read_rs(mq, attrList);

		} finally {
			// Release happens only when acquisition returned a connection, so a failed acquire
			// does not release someone else's hold.
			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}
		}
	}

	public GenericList findEntities(List<String> paramNames, List<Object> values) {
		// Names and values are paired by index, so differing sizes raise 21999 before anything
		// runs.
		if (paramNames.size() != values.size()) {
			throw new PersistenceException(21999,
					"findEntities: invalid parameter value!");
		}

		int sz = paramNames.size();
		String paramArray[] = new String[sz];
		Object valuesArray[] = new Object[sz];

		// handle parameter values with list. We allow only 1 list in the
		// parameter values.
		int sum = 0;
		int pos = 0;
		for (int i = 0; i < sz; i++) {
			paramArray[i] = paramNames.get(i);
			valuesArray[i] = values.get(i);

			// Only ArrayList instances are expanded; any other value, including other List types,
			// is bound as one value.
			if (valuesArray[i] instanceof ArrayList) {
				sum++;
				if (sum > 1) {
					throw new PersistenceException(
							21112,
							"More than 1 list in the paramter values is not allowed.");
				}
				pos = i;
			}
		}

		// For example, names [id, status] with values [[1, 2, 3], "open"] run three queries (id=1,
		// 2, 3, each with status="open") and concatenate the results in list order without
		// removing duplicates; an empty list runs no query and returns an empty list.
		if (sum == 0) {
			return findEntities(paramArray, valuesArray);
		} else {
			// handle parameter values with list.
			ArrayList al = (ArrayList) valuesArray[pos];
			// realValues is reused across iterations; every slot is rewritten on each pass, so no
			// value carries over.
			Object[] realValues = new Object[sz];
			GenericList res = new GenericList();
			for (int i = 0; i < al.size(); i++) {

				for (int j = 0; j < sz; j++) {
					if (j != pos) {
						realValues[j] = valuesArray[j];
					} else {
						realValues[j] = al.get(i);
					}
				}

				res.addAll(findEntities(paramArray, realValues));

			}
			return res;
		}
	}

	/**
	 * Before preparing, the query receives the database and entity metadata; each row is bound
	 * into a new instance of cls that carries the entity metadata. When performance tracking is
	 * enabled, an interval named after this delegate and the query text spans the whole call and
	 * is stopped in the finally block.
	 */
	public GenericList findWithQuery(Query query, Class cls) {
		ConnectionWrapper conn = null;
		ManagedQuery mq = null;
		String intervalName = null;

		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = name + ".findWithQuery(" + query.toString() + ")";
			PerformanceAgentServiceImpl.getInstance().startInterval(
					intervalName, PerformanceAgentServiceImpl.PersistenceRead);
		}

		try {
			conn = dbDelegate.acquireDBReadConnection();
			query.setDatabaseMetaData(dbDelegate.getMetaData());
			query.setEntity((EntityMetaData) getClassMetaData());
			GenericList<Object> outList = new GenericList<Object>();
			try {
				mq = ManagedQuery.prepare(conn, query);
				ResultSetWrapper rs = mq.execute();

				while (rs.next()) {
					// cls must be an AbstractLocalEntity subclass that can be created
					// reflectively; any failure here ends in the 21012 wrap below.
					AbstractLocalEntity abs = (AbstractLocalEntity) cls.newInstance();
					abs.setClassMetaData(query.getEntity());
					abs.bind(new String[0], rs);
					outList.add(abs);
				}
			} catch (Exception ex) {
				// Every exception from prepare, execute or binding, PersistenceException included,
				// is rewrapped as 21012 with the original as its cause.
				throw new PersistenceException(21012,
						ex.toString(), ex);
			}
			return outList;
		} finally {
			if (mq != null) {
				mq.close();
			}

			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}

			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

	/**
	 * Runs SQL without parameters, skipping and taking rows through the managed query; unlike
	 * findWithQuery, no class metadata is set on the created instances.
	 */
	public GenericList findWithSQL(int skip, int take, String sql, Class cls) {
		ConnectionWrapper conn = null;
		ManagedQuery mq = null;

		try {
			conn = dbDelegate.acquireDBReadConnection();
			GenericList<Object> outList = new GenericList<Object>();

			try {
				mq = ManagedQuery.prepare(conn, sql, skip, take);
				ResultSetWrapper rs = mq.execute();

				while (rs.next()) {
					AbstractLocalEntity abs = (AbstractLocalEntity) cls.newInstance();
					abs.bind(new String[0], rs);
					outList.add(abs);
				}
			} catch (Exception ex) {
				throw new PersistenceException(21012,
						ex.toString(), ex);
			}

			return outList;
		} finally {
			if (mq != null) {
				mq.close();
			}

			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}
		}
	}

	/**
	 * Returns raw rows as a QueryResultSet whose column names and types come from the caller, not
	 * from the result set.
	 */
	public QueryResultSet findWithSQL(String sql, DataType[] dts, Object[] values,
			StringList rsColNames, GenericList<DataType> rsColTypes, int skip,
			int take) {
		ConnectionWrapper conn = null;
		ManagedQuery mq = null;

		try {
			conn = dbDelegate.acquireDBReadConnection();
			QueryResultSet qrs = new QueryResultSet();

			try {
				mq = ManagedQuery.prepare(conn, sql, skip, take);
				StatementWrapper ps = mq.getStatement();
				// dts and values are paired by position, so values needs at least dts.length
				// entries.
				bindParametersInStmtWrapper(ps, dts, values);
				ResultSetWrapper rs = mq.execute();
				qrs.setColumnNames(rsColNames);
				qrs.setColumnTypes(rsColTypes);
				qrs.populate(rs);
			} catch (Exception ex) {
				// Unlike the other finders, a failure here calls autoRollback on the connection
				// before the 21012 wrap.
				ConnectionUtil.autoRollback(conn);
				throw new PersistenceException(21012,
						ex.toString(), ex);
			}

			return qrs;
		} finally {
			if (mq != null) {
				mq.close();
			}

			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}
		}
	}

	/**
	 * Executes through the statement's executeQuery rather than the managed query, with no paging.
	 * Each row is bound, but only the last one is returned, and null is returned when there are no
	 * rows.
	 */
	public Object findWithSQL(String sql, DataType[] dts, Object[] values,
			String[] ids, Class cl) {
		ConnectionWrapper conn = null;
		ManagedQuery mq = null;

		try {
			conn = dbDelegate.acquireDBReadConnection();
			Object resultObject = null;

			try {
				mq = ManagedQuery.prepare(conn, sql);
				StatementWrapper ps = mq.getStatement();
				bindParametersInStmtWrapper(ps, dts, values);

				ResultSetWrapper rs = ps.executeQuery();
				int count = 0;

				while (ResultUtil.next(rs)) {
					AbstractLocalEntity entity = (AbstractLocalEntity) cl.newInstance();
					entity.bind(ids, rs);
					count++;
					// Every row overwrites resultObject, so with three matching rows the third one
					// is returned.
					resultObject = entity;
				}
			} catch (Exception ex) {
				throw new PersistenceException(21012,
						ex.toString(), ex);
			}

			return resultObject;
		} finally {
			if (mq != null) {
				mq.close();
			}

			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}
		}
	}

	/**
	 * Paged list variant: binds the typed parameters, then binds each row into a new cl instance
	 * using ids and appends it in row order.
	 */
	public GenericList<Object> findWithSQL(String sql, DataType[] parameterTypes,
			Object[] parameterValues, String[] ids, int skip, int take, Class cl) {
		ConnectionWrapper conn = null;
		ManagedQuery mq = null;

		try {
			conn = dbDelegate.acquireDBReadConnection();
			GenericList<Object> outList = new GenericList<Object>();

			try {
				mq = ManagedQuery.prepare(conn, sql, skip, take);

				StatementWrapper ps = mq.getStatement();
				bindParametersInStmtWrapper(ps, parameterTypes, parameterValues);
				ResultSetWrapper rs = mq.execute();
				int count = 0;

				while (ResultUtil.next(rs)) {
					AbstractLocalEntity entity = (AbstractLocalEntity) cl.newInstance();
					entity.bind(ids, rs);
					count++;
					outList.add(entity);
				}
			} catch (Exception ex) {
				throw new PersistenceException(21012,
						ex.toString(), ex);
			}

			return outList;
		} finally {
			if (mq != null) {
				mq.close();
			}

			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}
		}
	}

	/* end of finders */

	/**
	 * Find entity objects by the given parameter name
	 * 
	 * @param attrName
	 *            name of the parameter
	 * @param value
	 *            attribute value of the search parameter
	 * @return the entities found
	 */
	public GenericList findEntitiesWithParam(String attrName, Object value) {
		// Single-attribute shortcut: builds one-element name and value arrays for the array form
		// of findEntities.
		String[] paramNames = new String[1];
		paramNames[0] = attrName;
		Object[] values = new Object[1];
		values[0] = value;
		return findEntities(paramNames, values);
	}

	/**
	 * Accepts a key structure or a plain single key through fromKey, and throws 22400 where
	 * findEntityWithKeys would return null.
	 */
	public AbstractLocalEntity load(Object entityKeys) {
		AbstractLocalEntity entity = findEntityWithKeys(fromKey(entityKeys));

		if (entity == null) {
			throw new ObjectNotFoundException(22400);
		}

		return entity;
	}

	public AbstractLocalEntity findEntityWithKeys(Object[] value) {
		// Arrays.asList gives a fixed-size list view backed by the array, and findEntityWithKeys
		// only reads it.
		return findEntityWithKeys(Arrays.asList(value));
	}

	/**
	 * Suits single-key entities only; with a composite key the count check raises 21122.
	 */
	public AbstractLocalEntity findEntityWithKey(Object key) {
		List<Object> keys = new ArrayList<Object>(1);
		keys.add(key);
		return findEntityWithKeys(keys);
	}

	/**
	 * Get number of records of the given entity matching the query.
	 * 
	 * @return the number of entity objects
	 */
	public int getSize(Query query) {
		// Sets the entity on the query and delegates counting to AbstractEntity.getRowCount.
		// Unlike findWithQuery, database metadata is not set here; performance tracking mirrors
		// findWithQuery.
		ConnectionWrapper conn = null;
		String intervalName = null;

		if (PerformanceAgentServiceImpl.isEnabled) {
			intervalName = name + ".getSize(" + query.toString() + ")";
			PerformanceAgentServiceImpl.getInstance().startInterval(
					intervalName, PerformanceAgentServiceImpl.PersistenceRead);
		}

		try {
			conn = dbDelegate.acquireDBReadConnection();
			query.setEntity((EntityMetaData) getClassMetaData());
			return AbstractEntity.getRowCount(conn, query);
		} finally {
			if (conn != null) {
				dbDelegate.releaseDBConnection();
			}

			if (PerformanceAgentServiceImpl.isEnabled) {
				PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
			}
		}
	}

	/**
	 * Builds "select x.c1,x.c2 from T x" from attrList. firstAtt, rather than the index, decides
	 * comma placement, so skipped attributes at the start leave no leading comma: attributes id, a
	 * code-18 one and name give "select x.id,x.name from T x".
	 */
	private String constructQueryString(List<AttributeMetaData> attrList) {
		StringBuffer sb = new StringBuffer("select ");
		AttributeMetaData amd;
		boolean firstAtt = true;
		for (int i = 0; i < attrList.size(); i++) {
			amd = attrList.get(i);
			// filter out LOB attributes.
			if ((amd.getDataType().getCode() != 18)
					&& (amd.getDataType().getCode() != 19)) {
				if (firstAtt == true) {
					sb.append("x.");
					firstAtt = false;
				} else {
					sb.append(",x.");
				}
				sb.append(amd.getColumn());
			}

		}
		sb.append(" from " + ((EntityMetaData) getClassMetaData()).getTable()
				+ " x");
		return sb.toString();
	}

	/**
	 * Not synchronized, so two first callers may both build the string; both read the same
	 * attribute list and produce the same text.
	 */
	protected String getFindAllQuery() {
		if (findAllQuery == null) {
			findAllQuery = constructQueryString(getFindAllAttrList());
		}
		return findAllQuery;
	}

	/**
	 * Creates a bare instance of the entity class and attaches this delegate's metadata;
	 * reflection failures become 21012 with their message.
	 */
	public AbstractLocalEntity newEntity() {
		try {
			AbstractLocalEntity newEntity = (AbstractLocalEntity) clazz
					.newInstance();
			newEntity.setClassMetaData(getClassMetaData());
			return newEntity;
		} catch (Exception e) {
			throw new PersistenceException(21012,
					e.getMessage(), e);
		}
	}

	public AbstractStructure newKeyObject() {
		try {
			// The class name is the package prefix, a dot, and the metadata key class: prefix "p"
			// with key class "K" loads "p.K".
			String keyClass = dbDelegate.getPackagePrefix() + "."
					+ ((EntityMetaData) getClassMetaData()).getKeyClass();
			return (AbstractStructure) Class.forName(keyClass).newInstance();
		} catch (Exception e) {
			throw new PersistenceException(21012,
					e.getMessage(), e);
		}
	}

	/**
	 * Iterates over dts; values is read at the same index, so any extra values are ignored.
	 */
	private void bindParametersInStmtWrapper(StatementWrapper ps, DataType[] dts,
			Object[] values) {
		int i = 0;

		for (DataType dt : dts) {
			bindParameterInStmtWrapper(ps, i + 1, dt, values[i]);
			i++;
		}
	}

	/**
	 * Bind a paramter to a prepared statement.
	 * 
	 * @param ps
	 *            PreparedStatement wrapper
	 * @param index
	 *            index of the param entry
	 * @param dataType
	 *            data type of the param entry
	 * @param value
	 *            value of the param entry
	 */
	protected void bindParameterInStmtWrapper(StatementWrapper ps, int index,
			DataType dataType, Object value) {
		// The type code picks the setter and the value is cast to that type's Java class. A null
		// value casts without error and reaches the nullable setter. For example, code 8 with
		// Integer 5 calls setNullableInt(index, "", 5), while a Long given for code 8 throws
		// ClassCastException.
		switch (dataType.getCode()) {
		case 2:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableBoolean:" + value);
			}

			ps.setNullableBoolean(index, "", (Boolean) value);

			break;

		case 3:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableString:" + value);
			}

			ps.setNullableString(index, "", (String) value);

			break;

		case 4:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableBinary:" + value);
			}

			ps.setNullableBinary(index, "", (byte[]) value);

			break;

		case 5:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "ps.setNullableChar:" + value);
			}

			ps.setNullableChar(index, "", (Character) value);

			break;

		case 6:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "ps.setNullableByte:" + value);
			}

			ps.setNullableByte(index, "", (Byte) value);

			break;

		case 7:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableShort:" + value);
			}

			ps.setNullableShort(index, "", (Short) value);

			break;

		case 8:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "ps.setNullableInt:" + value);
			}

			ps.setNullableInt(index, "", (Integer) value);

			break;

		case 9:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "ps.setNullableLong:" + value);
			}

			ps.setNullableLong(index, "", (Long) value);

			break;

		case 10:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNUllableInteger:" + value);
			}

			ps.setNullableInteger(index, "", (BigInteger) value);

			break;

		case 11:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableDecimal:" + value);
			}

			ps.setNullableDecimal(index, "", (BigDecimal) value);

			break;

		case 12:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableFloat:" + value);
			}

			ps.setNullableFloat(index, "", (Float) value);

			break;

		case 13:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableDouble:" + value);
			}

			ps.setNullableDouble(index, "", (Double) value);

			break;

		case 14:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "ps.setNullableDate:" + value);
			}

			ps.setNullableDate(index, "", (Date) value);

			break;

		case 15:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(), "ps.setNullableTime:" + value);
			}

			ps.setNullableTime(index, "", (Time) value);

			break;

		case 16:
			if (SqlTrace.getEnabled(getConnectionProfile())) {
				SqlTrace.log(getConnectionProfile(),
						"ps.setNullableDateTime:" + value);
			}

			ps.setNullableDateTime(index, "", (Timestamp) value);

			break;

		default:
			// Codes not listed end here, with the type name passed as the exception argument.
			Object[] args = new Object[1];
			args[0] = dataType.getName();
			throw new PersistenceException(
					21123, "Unknown data type:"
							+ dataType.getName(), args);

		}
	}

	protected List<AttributeMetaData> getFindAllAttrList() {
		// Unlocked first check; setupAttributeLists checks again under the lock, so only one
		// caller builds the lists.
		if (findAllAttrList == null) {
			setupAttributeLists();
		}

		return findAllAttrList;
	}

	/**
	 * Creates each entity through newEntity, so rows carry the class metadata. The managed query
	 * is closed even when execution or binding fails, while the connection stays the caller's to
	 * release.
	 */
	protected GenericList read_rs(ManagedQuery mq, List<AttributeMetaData> attrList) {
		GenericList result = new GenericList();

		try {
			ResultSetWrapper rs = mq.execute();

			while (rs.next()) {
				AbstractLocalEntity entity = this.newEntity();
				entity.bind(attrList, rs, true);
				result.add(entity);
			}

			return result;
		} finally {
			if (mq != null) {
				mq.close();
			}
		}
	}

	private void setupAttributeLists() {
		synchronized (this) {
			if (findAllAttrList == null) {
				ArrayList<AttributeMetaData> alist = new ArrayList<AttributeMetaData>();
				ArrayList<AttributeMetaData> rlist = new ArrayList<AttributeMetaData>();
				AttributeMetaDataList attrList = getClassMetaData()
						.getAttributes();

				for (int i = 0; i < attrList.size(); i++) {
					AttributeMetaData amd = attrList
							.item(i);

					// Associations go to the relation list only. Other attributes are kept only if
					// they are not lazy-loaded, are persistent, have neither type code 18 nor 19,
					// and have an id outside 15001..15005; for example, id 15003 is dropped and id
					// 15006 is kept.
					if (amd.getIsAssociation()) {
						rlist.add(amd);
					} else if (!amd.getIsLazyLoad() && amd.isPersistent()
							&& (amd.getDataType().getCode() != 18)
							&& (amd.getDataType().getCode() != 19)) {
						// filter out LOB attributes.
						int id = amd.getId();
						// skip retrieval of system columns
						if (id < 15001
								|| id > 15005) {
							alist.add(amd);
						}
					}
				}

				// The fields are assigned only after both lists are fully built.
				findAllAttrList = alist;
				relationAttrList = rlist;
			}
		}
	}

	private Object[] fromKey(Object entityKeys) {
		// A key structure yields its attribute values in the key class's attribute order; this
		// order must match the entity's key attributes, because findEntityWithKeys pairs them by
		// position.
		if (entityKeys instanceof AbstractStructure) {
			AbstractStructure keyObject = (AbstractStructure) entityKeys;
			// The key object must also implement ClassWithMetaData, or this cast throws.
			ClassMetaData cMetaData = ((ClassWithMetaData) keyObject)
					.getClassMetaData();
			AttributeMetaDataList keyMetaDatas = cMetaData.getAttributes();

			Object[] keyArray = new Object[keyMetaDatas.size()];
			int len = keyMetaDatas.size();

			/*
			 * Retrieve keys from key object in the same order as the key meta
			 * datas.
			 */
			for (int i = 0; i < len; i++) {
				keyArray[i] = keyObject.getAttributeValue(keyMetaDatas
						.get(i));
			}

			return keyArray;
		}

		/* Just in case the EntityType only contains a simple key. */
		return new Object[] { entityKeys };
	}
}
