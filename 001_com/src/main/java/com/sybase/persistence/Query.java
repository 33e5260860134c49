/*
 * Builds and holds the parts of an object query: select items, a source entity or aliased
 * subquery, joins, a where test, grouping with a having test, sorting, and skip and take limits.
 * Fluent methods such as select, from, join, groupBy and where store their part and return this,
 * so calls can be chained, and later code reads the parts back through getters. Entity metadata is
 * resolved lazily and cached, either from the from-alias through DatabaseMetaData or reflectively
 * through a package metadata object. For a CompositeQuery, both lookups first hand the metadata to
 * the member queries and adopt the first entity found. The two getAttributeDataType overloads
 * derive a result column's type from the select items, recursing into nested queries and
 * subqueries.
 */
package com.sybase.persistence;

import com.sybase.afx.util.StringUtil;
import com.sybase.collections.GenericList;
import com.sybase.collections.StringList;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.DataType;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityMetaData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Query object is used to query the data against some database
 * 
 * This class is used both internally and externally as facade.
 */
public class Query {

	/**
	 * Initial value of __take, so a query whose take was never set reports 999999 from getTake.
	 */
	public static final int MAX_LIMIT_SIZE = 999999;

	private EntityMetaData __entity;
	private DatabaseMetaData __dbMetaData;
	private TestCriteria __testCriteria;
	private SortCriteria __sortCriteria;
	protected GenericList<SelectItem> __selectItems;
	protected EntityAlias __entityAlias;
	protected int __entityFilter = 0;
	protected JoinCriteria __joinCriteria;
	private TestCriteria __havingTestCriteria;
	private GenericList<SelectItem> __groupByAttributes;
	/**
	 * Set only by from(Query, String); getAttributeDataType then resolves plain attributes through
	 * the subquery instead of the from-entity.
	 */
	private boolean __hasSubQuery = false;
	private boolean __distinct = false;
	protected QueryAlias __subQueryAlias;
	private int __skip = 0;
	private int __take = MAX_LIMIT_SIZE;
	/**
	 * Returned by getStateCriteria until setStateCriteria or the deprecated constructor changes
	 * it.
	 */
	private int objectState = 15;
	private boolean includeStyles;
	private boolean __queryAsConnectedMode;

	/**
	 * Only this constructor calls the _init hook, which does nothing in this class but can be
	 * overridden by subclasses.
	 */
	public Query() {
		_init();
	}

	/**
	 * Unlike the no-argument constructor, this one does not call _init.
	 */
	public Query(int _skip, int _take, TestCriteria _testCriteria,
			SortCriteria _sortCriteria) {
		setSkip(_skip);
		setTake(_take);
		setTestCriteria(_testCriteria);
		setSortCriteria(_sortCriteria);
	}

	@Deprecated
	public Query(int skip, int take, Filter filter,
			SortOrderCollection sortOrderCollection, int objectState,
			boolean includeStyles) {
		setSkip(skip);
		setTake(take);
		// The cast throws ClassCastException for a non-null Filter that is not a TestCriteria.
		setTestCriteria((TestCriteria) filter);
		setSortOrder(sortOrderCollection);
		setStateCriteria(objectState);
		setIncludeStyles(includeStyles);
	}

	public Query initEntity(EntityMetaData _entity) {
		setEntity(_entity);
		return this;
	}

	public EntityMetaData getEntity() {
		// For a composite, each member query first receives this query's database metadata, so
		// members can resolve their own aliases; the first non-null entity is cached and returned.
		// Example: if the first member has neither entity nor alias and the second has alias
		// entity Customer, the result is Customer's metadata.
		if (__entity == null && this instanceof CompositeQuery) {
			CompositeQuery cq = (CompositeQuery) this;
			GenericList<Query> queries = cq.getQueries();
			for (Query q : queries) {
				q.setDatabaseMetaData(__dbMetaData);
				if (q.getEntity() != null) {
					__entity = q.getEntity();
					return __entity;
				}
			}
		} else if (__entity == null && __entityAlias != null) {
			// Needs database metadata set beforehand, or this dereferences null; the result is
			// cached in __entity, so later calls skip the lookup.
			__entity = (EntityMetaData) __dbMetaData.getClass(__entityAlias.getEntity());
		}
		return __entity;
	}

	public void setEntity(EntityMetaData _entity) {
		__entity = _entity;

		// Members that already have an entity, including one resolved from their alias through the
		// metadata passed just above, keep it; only the others receive _entity.
		if (this instanceof CompositeQuery) {

			CompositeQuery cq = (CompositeQuery) this;
			GenericList<Query> queries = cq.getQueries();
			for (Query query : queries) {
				query.setDatabaseMetaData(this.getDatabaseMetaData());
				if (query.getEntity() == null)
					query.setEntity(_entity);
			}
		}
	}

	public Query initTestCriteria(TestCriteria _testCriteria) {
		setTestCriteria(_testCriteria);
		return this;
	}

	public int getEntityFilter() {
		return __entityFilter;
	}

	public void setEntityFilter(int _entityFilter) {
		this.__entityFilter = _entityFilter;
	}

	public TestCriteria getTestCriteria() {
		return __testCriteria;
	}

	public void setTestCriteria(TestCriteria _testCriteria) {
		__testCriteria = _testCriteria;
	}

	public Query initSortCriteria(SortCriteria _sortCriteria) {
		setSortCriteria(_sortCriteria);
		return this;
	}

	public SortCriteria getSortCriteria() {
		return __sortCriteria;
	}

	public void setSortCriteria(SortCriteria _sortCriteria) {
		__sortCriteria = _sortCriteria;
	}

	@Deprecated
	public SortOrderCollection getSortOrder() {
		return getSortOrderCollection();
	}

	@Deprecated
	public void setSortOrder(SortOrderCollection sortOrderCollection) {
		// A null or empty collection leaves any existing sort criteria unchanged.
		if (sortOrderCollection == null || sortOrderCollection.count() <= 0)
			return;
		SortOrderList list = new SortOrderList();
		for (int i = 0; i < sortOrderCollection.count(); i++) {
			list._add(sortOrderCollection.getByIndex(i));
		}
		// An existing SortCriteria is reused and only its order-by list is replaced.
		if (__sortCriteria == null)
			__sortCriteria = new SortCriteria();
		__sortCriteria.setOrderBy(list);
	}

	@Deprecated
	private SortOrderCollection getSortOrderCollection() {
		// Returns a fresh copy of the order-by entries, or null when no sort criteria is set.
		if (__sortCriteria != null) {
			SortOrderList sol = __sortCriteria.getOrderBy();
			SortOrderCollection soc = new SortOrderCollection();
			if (sol.size() > 0) {
				for (int i = 0; i < sol.size(); i++) {
					soc.add(sol.get(i));
				}
			}
			return soc;
		}
		return null;
	}

	public Query initSkip(int _skip) {
		setSkip(_skip);
		return this;
	}

	public int getSkip() {
		return __skip;
	}

	public void setSkip(int _skip) {
		__skip = _skip;
	}

	public Query initTake(int _take) {
		setTake(_take);
		return this;
	}

	public int getTake() {
		return __take;
	}

	public void setTake(int _take) {
		__take = _take;
	}

	@Deprecated
	public boolean getIncludeStyles() {
		return includeStyles;
	}

	@Deprecated
	public void setIncludeStyles(boolean includeStyles) {
		this.includeStyles = includeStyles;
	}

	@Deprecated
	public int getStateCriteria() {
		return objectState;
	}

	@Deprecated
	public void setStateCriteria(int objectState) {
		this.objectState = objectState;
	}

	protected void _init() {
		return;
	}

	public static void main(String[] args) {
		new Query().select(",b,");
	}

	/**
	 * Splits on commas, trims each piece and parses it with SelectItem.get, replacing any earlier
	 * select list. Example: ",b," yields the single token b, and "a, b" yields a and b.
	 */
	public Query select(String items) {
		int index, fromIndex = 0;
		StringList tokens = new StringList(8);
		while ((index = items.indexOf(',', fromIndex)) != -1) {
			// A leading comma or two commas in a row give an empty piece, which is skipped.
			if (fromIndex != index) {
				tokens.add(items.substring(fromIndex, index));
			}
			fromIndex = index + 1;
		}

		// Picks up the text after the last comma, or the whole string when there is no comma.
		if (fromIndex < items.length()) {
			tokens.add(items.substring(fromIndex));
		}

		__selectItems = new GenericList<SelectItem>(tokens.size());
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			String tt = StringUtil.trim(token);
			SelectItem si = SelectItem.get(tt);
			__selectItems.add(si);
		}
		return this;
	}

	/**
	 * Also discards any join criteria, so join must be called after from, not before it.
	 */
	public Query from(String entity, String alias) {
		EntityAlias entityAlias = new EntityAlias();
		entityAlias.setEntity(entity);
		entityAlias.setAlias(alias);

		__entityAlias = entityAlias;
		__joinCriteria = null;
		return this;
	}

	/**
	 * Leaves __entityAlias as it was; the subquery and its alias are kept in __subQueryAlias.
	 */
	public Query from(Query query, String alias) {
		__hasSubQuery = true;
		QueryAlias queryAlias = new QueryAlias();
		queryAlias.setAlias(alias);
		queryAlias.setQuery(query);
		__subQueryAlias = queryAlias;
		return this;
	}

	public GenericList<SelectItem> getGroupByAttributes() {
		return __groupByAttributes;
	}

	public TestCriteria getHavingTestCriteria() {
		return __havingTestCriteria;
	}

	/**
	 * When the query has an entity alias, a token without its own alias must equal the AS alias of
	 * some select item, otherwise PersistenceException 21038 is thrown. That check reads
	 * __selectItems, so select should be called before groupBy.
	 */
	public Query groupBy(String groupByAttributes) {
		StringList tokens = StringList.getCommaSeparatedList(groupByAttributes);
		__groupByAttributes = new GenericList<SelectItem>(tokens.size());
		for (String token : tokens) {
			String tt = StringUtil.trim(token);
			SelectItem si = SelectItem.get(tt);
			if (__entityAlias != null && si.getAlias() == null
					&& !checkGroupByAlias(tt))
				throw new PersistenceException(21038,
						"the attribute after GROUP BY must have alias :"
								+ token);
			__groupByAttributes.add(si);
		}

		return this;
	}

	private boolean checkGroupByAlias(String token) {
		boolean isAlias = false;
		// Compares the trimmed token with each AS alias using exact, case-sensitive equals.
		for (SelectItem si : __selectItems) {
			if (si.getAsAlias() != null
					&& si.getAsAlias().equals(StringUtil.trim(token))) {
				isAlias = true;
				break;
			}
		}
		return isAlias;
	}

	public Query having(TestCriteria test) {
		__havingTestCriteria = test;
		return this;
	}

	public DatabaseMetaData getDatabaseMetaData() {
		return __dbMetaData;
	}

	public void setDatabaseMetaData(DatabaseMetaData value) {
		__dbMetaData = value;
	}

	public CompositeQuery union(Query that) {
		GenericList<Query> queries = new GenericList<Query>();
		queries.add(this);
		queries.add(that);
		// Operator code 0 marks union; unionAll, except and intersect below use 1, 2 and 3. In
		// each case this query comes first and that second.
		return new CompositeQuery().initOperator(0)
				.initQueries(queries);
	}

	public CompositeQuery unionAll(Query that) {
		GenericList<Query> queries = new GenericList<Query>();
		queries.add(this);
		queries.add(that);
		return new CompositeQuery().initOperator(1)
				.initQueries(queries);
	}

	public CompositeQuery except(Query that) {
		GenericList<Query> queries = new GenericList<Query>();
		queries.add(this);
		queries.add(that);
		return new CompositeQuery().initOperator(2)
				.initQueries(queries);
	}

	public CompositeQuery intersect(Query that) {
		GenericList<Query> queries = new GenericList<Query>();
		queries.add(this);
		queries.add(that);
		return new CompositeQuery().initOperator(3)
				.initQueries(queries);
	}

	public Query join(String entity, String entityAlias, String leftItem,
			String rightItem) {

		// Join conditions accumulate in call order; the criteria object is created on the first
		// join.
		if (__joinCriteria == null)
			__joinCriteria = new JoinCriteria();

		JoinCondition item = new JoinCondition();
		item.setEntity(entity);
		item.setAlias(entityAlias);
		item.setLeftItem(leftItem);
		item.setRightItem(rightItem);
		__joinCriteria.add(item);

		return this;
	}

	public Query where(TestCriteria test) {
		setTestCriteria(test);
		return this;
	}

	/**
	 * Replaces any existing sort criteria, so chaining two orderBy calls keeps only the last key.
	 */
	public Query orderBy(String attribute, int order) {
		setSortCriteria(new SortCriteria());
		getSortCriteria().add(attribute, order);
		return this;
	}

	public EntityAlias getEntityAlias() {
		return __entityAlias;
	}

	public JoinCriteria getJoinCriteria() {
		return __joinCriteria;
	}

	public void setJoinCriteria(JoinCriteria joinCriteria) {
		__joinCriteria = joinCriteria;
	}

	public GenericList<SelectItem> getSelectItems() {
		return __selectItems;
	}

	/**
	 * Items without a nested query get a full name built as alias, dot, attribute; for example
	 * alias c and attribute name give c.name.
	 */
	public void setSelectItems(GenericList<SelectItem> selectItems) {
		__selectItems = selectItems;
		for (SelectItem si : __selectItems) {
			if (si.getQuery() == null)
				si.setFullName(si.getAlias() + "." + si.getAttribute());
		}
	}

	public boolean hasSubQuery() {
		return __hasSubQuery;
	}

	public QueryAlias getSubQueryAlias() {
		return __subQueryAlias;
	}

	public boolean getDistinct() {
		return __distinct;
	}

	public void setDistinct(boolean value) {
		__distinct = value;
	}

	public void setConnectedResultSetEnabled(boolean value) {
		__queryAsConnectedMode = value;
	}

	public boolean getConnectedResultSetEnabled() {
		return __queryAsConnectedMode;
	}

	/**
	 * Determine the DataType by input attribute name
	 * 
	 * @param dbMetaData
	 *            Input database meta data
	 * @param attr
	 *            Input attribute name
	 * @return DataType
	 */

	public DataType getAttributeDataType(DatabaseMetaData dbMetaData,
			String attr) {

		// For a composite, only the first member query decides the type; an empty member list
		// returns null.
		if (this instanceof CompositeQuery) {
			for (Query query : ((CompositeQuery) this).getQueries()) {

				return query.getAttributeDataType(dbMetaData, attr);
			}
			return null;
		}

		if (__selectItems == null)
			return null;

		for (SelectItem si : __selectItems) {

			// The first matching item wins: it matches when its attribute or AS alias equals attr,
			// or when it has no attribute at all.
			if (si.getAttribute() == null || si.getAttribute().equals(attr)
					|| (si.getAsAlias() != null && si.getAsAlias().equals(attr))) {
				if (si.getQuery() != null) {
					return si.getQuery().getFirstAttributeDataType(dbMetaData);
				} else if (!__hasSubQuery) {
					String aggregate = si.getAggregate();
					// The aggregate name is compared case-insensitively: count gives int, avg
					// gives double?, and any other aggregate falls through to the underlying
					// attribute's type.
					if (aggregate != null
							&& aggregate.toLowerCase().equals("count")) {
						return DataType.forName("int");
					} else if (aggregate != null
							&& aggregate.toLowerCase().equals("avg")) {
						return DataType.forName("double?");
					}
					// Needs an entity alias from from(String, String) and an entity of that name
					// in dbMetaData.
					String entityName = __entityAlias.getEntity();
					AttributeMetaData amd = dbMetaData.getClass(entityName)
							.getAttribute(si.getAttribute());

					return amd.getDataType();
				} else {
					// With a subquery source, the same attribute name is looked up in the
					// subquery. Example: an outer item t.price over a subquery aliased t takes
					// whatever type the subquery reports for price.
					return __subQueryAlias.getQuery().getAttributeDataType(
							dbMetaData, si.getAttribute());
				}

			}
		}

		return null;

	}

	/**
	 * Determine the DataType of the first select item
	 * 
	 * @param dbMetaData
	 *            Input database meta data
	 * @return DataType
	 */

	public DataType getFirstAttributeDataType(DatabaseMetaData dbMetaData) {
		// Expects select items to be set; an empty list returns null.
		Iterator iterator = __selectItems.iterator();
		if (iterator.hasNext()) {
			SelectItem si = (SelectItem) iterator.next();
			if (si.getQuery() != null)
				return si.getQuery().getFirstAttributeDataType(dbMetaData);
			else {
				String aggregate = si.getAggregate();
				if (aggregate != null
						&& aggregate.toLowerCase().equals("count")) {
					return DataType.forName("int");
				} else if (aggregate != null
						&& aggregate.toLowerCase().equals("avg")) {
					return DataType.forName("double?");
				}
				// Goes back through getAttributeDataType, which finds the item again by its
				// attribute name.
				return getAttributeDataType(dbMetaData, si.getAttribute());
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Renders only the select list and the from entity, for example "select * from Customer"
		// when no items were selected; joins, filters, grouping and sorting are left out.
		StringBuilder result = new StringBuilder();
		result.append("select ");
		GenericList<SelectItem> selectItems = getSelectItems();
		if (selectItems != null) {
			boolean first = true;
			for (SelectItem item : selectItems) {
				if (!first) {
					result.append(",");
				}
				result.append(item.toString());
				if (first) {
					first = false;
				}
			}
		} else {
			result.append("*");
		}
		if (__entityAlias != null) {
			result.append(" from " + __entityAlias.getEntity());
		}
		return result.toString();
	}

	/**
	 * The field is not part of the object model, and must be set at runtime.
	 */
	private Object __entityMetadata;

	/**
	 * The field is not part of the object model, and must be set at runtime.
	 */
	private Object __packageMetadata;

	/**
	 * it will return EntityMetadata through packageMetadata
	 * 
	 * @return Object
	 */
	public Object getEntityMetadata() {

		// Object-typed counterpart of getEntity; a composite hands its package metadata to each
		// member before asking it.
		if (__entityMetadata == null && this instanceof CompositeQuery) {
			CompositeQuery cq = (CompositeQuery) this;
			GenericList<Query> queries = cq.getQueries();
			for (Query q : queries) {
				q.setPackageMetadata(__packageMetadata);
				if (q.getEntityMetadata() != null) {
					__entityMetadata = q.getEntityMetadata();
					return __entityMetadata;
				}
			}
		} else if (__entityMetadata == null && __entityAlias != null) {
			// Calls a public getEntity(String) method on the package metadata by reflection. Any
			// exception, including one caused by unset package metadata, is wrapped as
			// PersistenceException 21042.
			try {
				__entityMetadata = __packageMetadata.getClass()
						.getMethod("getEntity", String.class)
						.invoke(__packageMetadata, __entityAlias.getEntity());
			} catch (Exception e) {
				throw new PersistenceException(21042, e);
			}

		}
		return __entityMetadata;
	}

	public final void setEntityMetadata(Object _entityMetadata) {
		__entityMetadata = _entityMetadata;
		// Members without entity metadata receive the given value; asking a member may itself
		// trigger its reflective lookup.
		if (this instanceof CompositeQuery) {
			CompositeQuery cq = (CompositeQuery) this;
			ArrayList<Query> queries = cq.getQueries();
			for (Query query : queries) {
				if (query.getEntityMetadata() == null)
					query.setEntityMetadata(_entityMetadata);
			}

		}
	}

	public Object getPackageMetadata() {
		return __packageMetadata;
	}

	public void setPackageMetadata(Object o) {
		this.__packageMetadata = o;
	}

	/**
	 * Determine the DataType by input attribute name
	 * 
	 * @param dbMetaData
	 *            Input database meta data
	 * @param attr
	 *            Input attribute name
	 * @return DataType
	 */

	public DataType getAttributeDataType(Object dbMetaData, String attr) {

		// Mirrors the DatabaseMetaData overload, except that entity and attribute metadata are
		// reached by reflection; dbMetaData has static type Object here, so the recursive calls
		// bind to this overload.
		if (this instanceof CompositeQuery) {
			for (Query query : ((CompositeQuery) this).getQueries()) {

				return query.getAttributeDataType(dbMetaData, attr);
			}
			return null;
		}

		if (__selectItems == null)
			return null;

		for (SelectItem si : __selectItems) {
			// Check original name
			if (si.getAttribute() == null || si.getAttribute().equals(attr)
					|| (si.getAsAlias() != null && si.getAsAlias().equals(attr))) {
				if (si.getQuery() != null) {
					return si.getQuery().getFirstAttributeDataType(dbMetaData);
				} else if (!__hasSubQuery) {
					String aggregate = si.getAggregate();
					if (aggregate != null
							&& aggregate.toLowerCase().equals("count")) {
						return DataType.forName("int");
					} else if (aggregate != null
							&& aggregate.toLowerCase().equals("avg")) {
						return DataType.forName("double?");
					}
					String entityName = __entityAlias.getEntity();
					DataType dataType = null;
					try {
						// Calls getEntity(String), getAttribute(String) and getDataType() in turn;
						// any exception along the chain, including a null entity or attribute, is
						// rethrown as PersistenceException 21076.
						Object entityMetadata = dbMetaData.getClass()
								.getMethod("getEntity", String.class)
								.invoke(dbMetaData, entityName);

						Object attributeMetadata = entityMetadata.getClass()
								.getMethod("getAttribute", String.class)
								.invoke(entityMetadata, si.getAttribute());
						dataType = (DataType) attributeMetadata.getClass()
								.getMethod("getDataType")
								.invoke(attributeMetadata);
						return dataType;
					} catch (Exception e) {
						throw new PersistenceException(21076, e);
					}

				} else {
					return __subQueryAlias.getQuery().getAttributeDataType(
							dbMetaData, si.getAttribute());
				}

			}
		}

		return null;

	}

	/**
	 * Determine the DataType of the first select item
	 * 
	 * @param dbMetaData
	 *            Input database meta data
	 * @return DataType
	 */

	public DataType getFirstAttributeDataType(Object dbMetaData) {
		// Same steps as the DatabaseMetaData version; because dbMetaData is declared Object, the
		// calls below use the reflective overloads.
		Iterator iterator = __selectItems.iterator();
		if (iterator.hasNext()) {
			SelectItem si = (SelectItem) iterator.next();
			if (si.getQuery() != null)
				return si.getQuery().getFirstAttributeDataType(dbMetaData);
			else {
				String aggregate = si.getAggregate();
				if (aggregate != null
						&& aggregate.toLowerCase().equals("count")) {
					return DataType.forName("int");
				} else if (aggregate != null
						&& aggregate.toLowerCase().equals("avg")) {
					return DataType.forName("double?");
				}

				return getAttributeDataType(dbMetaData, si.getAttribute());
			}
		}
		return null;
	}

}
