/*
 * Turns persistence Query objects into UltraLite SQL text built up in one StringBuilder, and
 * collects one prepared-statement parameter for each "?" placeholder in the order the placeholders
 * are written. prepareStatement(Query, boolean) drives translateMBOQuery, which selects the
 * persistent columns of one entity and can add paging and a count form.
 * prepareStatement(DatabaseMetaData, Query, QueryResultSet) drives translateQuery for select-item
 * queries with joins and sub-queries, and it also fills the result set's column names and types.
 * Both paths end in translateWhereClauseAndExecute, which appends the where, group by, having and
 * order by clauses, with append rendering test criteria recursively. The alias tables and the
 * parameter list are shared by every nested translation and keep their contents across
 * prepareStatement calls until initialize() clears them.
 */
package com.sybase.afx.ulj;

import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.DateTimeUtil;
import com.sybase.afx.util.DateUtil;
import com.sybase.afx.util.StringUtil;
import com.sybase.afx.util.TimeUtil;
import com.sybase.collections.GenericList;
import com.sybase.collections.ObjectList;
import com.sybase.collections.StringList;
import com.sybase.persistence.AttributeTest;
import com.sybase.persistence.Column;
import com.sybase.persistence.CompositeQuery;
import com.sybase.persistence.CompositeTest;
import com.sybase.persistence.EntityAlias;
import com.sybase.persistence.IDynamicQueryBuilder;
import com.sybase.persistence.JoinCondition;
import com.sybase.persistence.JoinCriteria;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.QueryAlias;
import com.sybase.persistence.QueryResultSet;
import com.sybase.persistence.SelectItem;
import com.sybase.persistence.SortCriteria;
import com.sybase.persistence.SortOrder;
import com.sybase.persistence.TestCriteria;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.AttributeMetaDataList;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DataType;
import com.sybase.reflection.DatabaseMetaData;
import com.sybase.reflection.EntityMetaData;
import com.sybase.reflection.ModelMetaData;
import com.sybase.reflection.NoSuchAttributeException;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements IDynamicQueryBuilder. One instance holds the state of the statement being built, so a
 * single instance builds one statement at a time.
 */
public class UltraliteDynamicQueryBuilder implements IDynamicQueryBuilder
{
	/**
	 * Output buffer. Each prepareStatement call replaces it with a new one, and nested sub-query
	 * translations append into the same buffer so that their text lands in place.
	 */
	private StringBuilder _sql;
	
	/**
	 * Maps each entity alias to its entity metadata. It is filled from the query's entity alias
	 * and from its join conditions, and the where, group by and order by steps look aliases up
	 * here, throwing when one is missing.
	 */
	private Hashtable<String, EntityMetaData> _entities = new Hashtable<String, EntityMetaData>();
	/**
	 * Maps a sub-query alias to its inner query. append looks here when an alias is not an entity
	 * alias, and it then uses the attribute name as the column without any mapping.
	 */
	private Hashtable<String, Query> _subQueries = new Hashtable<String, Query>();
	/**
	 * Maps the AS alias of a select-item sub-query to that sub-query, so that a test on that alias
	 * writes the sub-query again in parentheses instead of a column name.
	 */
	private Hashtable<String, Query> _queryAsSelected = new Hashtable<String, Query>();

	/**
	 * Set by translateMBOQuery. When true it stops addSizeLimiting from writing "top ... start at"
	 * and stops the order by clause from being written.
	 */
	private boolean _countOnly = false;
	/**
	 * Alias written after the table name in translateMBOQuery when the query has no entity alias.
	 */
	public static final String DEFAULT_ALIAS = "x";
	String entityPrefix = "x.";

	/**
	 * Width of the window used to test equality on dateTime and time values: the column must be <=
	 * value and > value - 3 ms, so a value of 10:00:00.000 matches the range (09:59:59.997,
	 * 10:00:00.000].
	 */
	private static final int DELTA_MILLI_SECONDS = 3;

	/**
	 * When true, translateMBOQuery writes a "top n start at m" clause. getDynamicQueryText sets it
	 * to false, and it stays false until initialize() or setAddSizeLimit(true) runs.
	 */
	private boolean addSizeLimiting = true;

	/**
	 * Fallback metadata for queries that have none of their own. It is set by getDynamicQueryText
	 * and by the three-argument prepareStatement.
	 */
	private DatabaseMetaData _dbMetaData;

	/**
	 * Parameter values in the order their "?" placeholders appear in _sql. The order is correct
	 * because each value is added at the moment its placeholder is written.
	 */
	private List<Object> mStatementParameter = new ArrayList<Object>();

	public UltraliteDynamicQueryBuilder()
	{
		initialize();
	}

	@Override
	public void initialize()
	{
		// Clearing the parameters here matters: prepareStatement does not clear them, so values
		// left over from an earlier statement would otherwise be offset against the new
		// placeholders.
		mStatementParameter.clear();
		_sql = new StringBuilder();
		_entities.clear();
		_subQueries.clear();
		_countOnly = false;
		addSizeLimiting = true;
	}

	/**
	 * Convenience form that asks for the full column list rather than a count.
	 */
	public String prepareStatement(Query query)
	{
		return prepareStatement(query, false);
	}

	@Override
	public String getDynamicQueryText(Query query)
	{
		// Turns off paging so the returned text has no "top/start at" clause. The flag stays off
		// for later calls on this instance.
		addSizeLimiting = false;
		_dbMetaData = query.getDatabaseMetaData();
		prepareStatement(query, false);

		return _sql.toString();
	}

	/**
	 * Builds "(alias.pendingCol = 1 or not exists (select 1 from tableOs alias_os where alias.k1 =
	 * alias_os.k1 and ...))". The shadow table name is made by putting "_os" before the last
	 * character of the table name, so "[item]" becomes "[item_os]". The entity must have a
	 * "pending" attribute; both callers check for it first.
	 */
	private String getPendingChecking(EntityMetaData entity, String alias)
	{
		AttributeMetaData pending = entity.getAttribute("pending");
		StringBuffer pendingChecking = new StringBuffer();
		pendingChecking.append("(");
		// pending=1 or not exists
		pendingChecking.append(alias);
		pendingChecking.append(".");
		pendingChecking.append(getDatabaseTranslator().getColumnName(pending));
		pendingChecking.append(" = 1 or not exists (select 1 from ");

		String table = getDatabaseTranslator().getTableName(entity);
		pendingChecking.append(table.substring(0, table.length() - 1)
				+ "_os" + table.charAt(table.length() - 1));

		pendingChecking.append(" ");
		pendingChecking.append(alias);
		pendingChecking.append("_os");
		pendingChecking.append(" where ");

		// Each key attribute adds one "alias.col = alias_os.col" term, and the terms are joined
		// with "and".
		AttributeMetaDataList aml = entity.getAttributes();
		for (int i = 0; i < aml.size(); i++)
		{
			AttributeMetaData amd = aml.get(i);
			if (amd.getIsKey())
			{
				// Only the first key term follows " where " directly. Every later term gets an "
				// and " in front of it.
				if (!pendingChecking.toString().endsWith(" where "))
					pendingChecking.append(" and ");
				pendingChecking.append(alias);
				pendingChecking.append(".");
				pendingChecking.append(getDatabaseTranslator().getColumnName(amd));
				pendingChecking.append(" = ");
				pendingChecking.append(alias);
				pendingChecking.append("_os.");
				pendingChecking.append(getDatabaseTranslator().getColumnName(amd));
			}
		}

		// Closes both the "not exists (" and the opening "(" of the whole condition.
		pendingChecking.append("))");

		return pendingChecking.toString();
	}

	@Override
	public String prepareStatement(DatabaseMetaData dbMetaData, Query query, QueryResultSet rs)
	{
		// Stored so that translateNotCompositeQuery can give it to any query or sub-query that
		// lacks metadata. The buffer is reset here, but the parameter list is not.
		_dbMetaData = dbMetaData;
		_sql = new StringBuilder();

		translateQuery(query, rs);
		return _sql.toString();
	}
	
	/**
	 * Builds "pendingChange = value and replayPending = value". Operator code 3 is written as "="
	 * by append.
	 */
	private CompositeTest createPendingFilter(String value)
	{
		return new AttributeTest("pendingChange", value, 3)
			.and(new AttributeTest("replayPending", value, 3));
	}
	
	/**
	 * Turns the query's state-criteria bit mask into a test on the pending columns and puts it in
	 * front of the existing criteria with "and". Bit 2 adds C, bit 8 adds D, bit 4 adds U and bit
	 * 1 adds N. For example, mask 6 (2|4) becomes (pending C) or (pending U). The query object
	 * itself is changed.
	 */
	private void initQuery(Query query)
	{
	  //default filter: every state is requested
	  if(query.getStateCriteria() == 15)
	    return;
	  
	  TestCriteria addedCriteria = null;
	  //check pendingFilter
	  CompositeTest compositeTest = new CompositeTest();
	  // 21 combines the operands with "or"
	  compositeTest.setOperator(21);
	  if((query.getStateCriteria() & 2) != 0)
	    compositeTest.add(createPendingFilter("C"));
	  if((query.getStateCriteria() & 8) != 0)
	    compositeTest.add(createPendingFilter("D"));
	  if((query.getStateCriteria() & 4) != 0)
	    compositeTest.add(createPendingFilter("U"));
	  
	  if((query.getStateCriteria() & 1) != 0)
	    compositeTest.add(createPendingFilter("N"));

	  // When no state bit is set, the filter becomes pendingChange = "O".
	  if(compositeTest.getOperands().size() == 0)
	    addedCriteria = new AttributeTest("pendingChange", "O", 3);
	  else if(compositeTest.getOperands().size() == 1)
	    addedCriteria = compositeTest.getOperands().get(0);
	  else
	    addedCriteria = compositeTest;
	    
	  if(addedCriteria != null)
	  {
		//initialize the testCriteria
		if(query.getTestCriteria() != null)
		  query.setTestCriteria(addedCriteria.and(query.getTestCriteria()));
		else
			query.setTestCriteria(addedCriteria);
	  }
	}

	@Override
	public String prepareStatement(Query query, boolean countOnly)
	{
		// Starts a fresh buffer but keeps the parameter list as it is.
		_sql = new StringBuilder();
		translateMBOQuery(query, countOnly);
		return _sql.toString();
	}
	
	/**
	 * Codes 19 and 20 are written by append as " IN " and " NOT IN ".
	 */
	private boolean operatorIsIN(int operation)
	{
		return operation == 19 || operation == 20; 
	}
	
	private boolean operatorIsEXISTS(int operation)
	{
		return operation == 21 || operation == 22; 
	}

	/**
	 * For a composite query, the member translations are joined with UNION or UNION ALL. Operators
	 * 2 and 3 and any unknown operator throw 21035. Each member gets the composite's metadata and
	 * the same countOnly flag before it is translated recursively. A simple query is first
	 * filtered by state and checked for having without group by.
	 */
	private void translateMBOQuery(Query query, boolean countOnly)
	{
		if (query instanceof CompositeQuery)
		{
			CompositeQuery compositeQuery = (CompositeQuery) query;
			GenericList<Query> queries = compositeQuery.getQueries();
			int opr = compositeQuery.getOperator();
			String op;
			switch (opr)
			{
			case 0:
				op = "UNION";
				break;

			case 1:
				op = "UNION ALL";
				break;
			case 2:
				op = "EXCEPT";
				// op is set only so that it can appear in the exception message.
				throw new PersistenceException(21035,
						"operator = " + op + " not supported in Ultralite", new Object[] { op });
			case 3:
				op = "INTERSECT";
				throw new PersistenceException(21035,
						"operator = " + op + " not supported in Ultralite", new Object[] { op });
			default:
				throw new PersistenceException(21035,
						"operator = " + opr, new Object[] { opr });

			}
			int c = 0;
			for (Query simpleQuery : queries)
			{
				if (c != 0)
				{
					_sql.append(' ');
					_sql.append(op);
					_sql.append(' ');
				}
				// member queries use the metadata of the composite query
				simpleQuery.setDatabaseMetaData( compositeQuery.getDatabaseMetaData() );
				translateMBOQuery(simpleQuery, countOnly);
				c++;
			}

			return;
		}
		initQuery(query);
		checkGroupByWithHaving(query);
		StringBuilder cols = new StringBuilder();
		_sql.append("select ");
		EntityMetaData _entity = query.getEntity();
		_countOnly = countOnly;

		// An entity alias must name the same table as the query's entity; otherwise 21048 is
		// thrown. The alias is registered only if it is absent, so the first entity registered
		// under an alias is the one kept.
		EntityAlias ea = query.getEntityAlias();
		if (ea != null)
		{
			// This local variable hides the field, so the alias's entity is resolved with the
			// query's own metadata.
			DatabaseMetaData _dbMetaData = query.getDatabaseMetaData();
			EntityMetaData e = (EntityMetaData) _dbMetaData.getClass(ea.getEntity());
			String eTable = getDatabaseTranslator().getTableName(e);
			String entityTable = getDatabaseTranslator().getTableName(_entity);
			if (!eTable.equals(entityTable))
			{
				throw new PersistenceException(
					21048,
					"From Entity is not same as the MBO which calls FindWithQuery");
			}
			if (!_entities.containsKey(ea.getAlias()))
			{
				_entities.put(ea.getAlias(), e);
			}
		}
		List<AttributeMetaData> attributes = _entity.getAttributes();
		int count = 0;
		// A column is kept only if it is persistent, not lazy-loaded and not of type code 18 or
		// 19. In count mode, only key columns are kept.
		for (AttributeMetaData amd : attributes)
		{
			if (!amd.isPersistent())
			{
				continue;
			}
			if (countOnly && !amd.getIsKey())
			{
				continue;
			}
			if (amd.getIsLazyLoad())
			{
				// lazy-loaded attributes are skipped
				continue;
			}
			// Skip data type code 18
			if (amd.getDataType().getCode() == 18)
			{
				continue;
			}
			// Skip data type code 19
			if (amd.getDataType().getCode() == 19)
			{
				continue;
			}

			String column = getDatabaseTranslator().getColumnName(amd);

			if (count != 0)
			{
				cols.append(',');
			}
			cols.append(column);
			count++;
		}
		if (countOnly)
		{
			// With two or more key columns, "count( 1 " is written. With one key, say "id", the
			// text is "count(distinct id", and the closing ")" is appended after the paging step.
			_sql.append(count > 1 ? "count( 1 " : "count(distinct " + cols);
		}
		// Called between "select" and the column list because UltraLite puts "top n start at m"
		// right after select. In count mode it writes nothing, because _countOnly was set above.
		addSizeLimiting(query);
		if (countOnly)
		{
			_sql.append(")");
		} else
		{
			_sql.append(cols);
		}
		String table = getDatabaseTranslator().getTableName(_entity);
		_sql.append(" from ");
		_sql.append(table);
		_sql.append(" ");
		String tmpAlias = ea == null ? DEFAULT_ALIAS : ea.getAlias();
		_sql.append(tmpAlias);

		String tableOS = table.substring(0, table.length() - 1) + "_os"
				+ table.charAt(table.length() - 1);

		// add the pending check against the _os table
		AttributeMetaData pending = _entity.getAttributeMap().item("pending");
		String pendingChecking = "";
		if (pending != null)
		{
			pendingChecking = getPendingChecking(_entity, tmpAlias);
		}
		translateWhereClauseAndExecute(query, pendingChecking);

	}

	/**
	 * An entity filter of 0 or 255 adds nothing. Any other value ORs one pendingChange test for
	 * each set bit and ANDs the result onto the existing criteria, changing the query itself. For
	 * example, 0x12 (2|0x10) gives pendingChange = N or pendingChange = U.
	 */
	private void translateWhereClauseAndExecute(Query query, String extraCondition)
	{
		int ef = query.getEntityFilter();
		TestCriteria tc;
		TestCriteria test = query.getTestCriteria();
		if (ef != 0 && ef != 255)
		{
			tc = null;
			if ((ef & 2) != 0)
			{
				TestCriteria fc = AttributeTest.equal("pendingChange", "N");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 1) != 0)
			{
				TestCriteria fc = AttributeTest.notEqual("pendingChange", "N");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 4) != 0)
			{
				TestCriteria fc = AttributeTest.equal("pendingChange", "C");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 8) != 0)
			{
				TestCriteria fc = AttributeTest.notEqual("pendingChange", "C");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 0x10) != 0)
			{
				TestCriteria fc = AttributeTest.equal("pendingChange", "U");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 0x20) != 0)
			{
				TestCriteria fc = AttributeTest.notEqual("pendingChange", "U");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 0x40) != 0)
			{
				TestCriteria fc = AttributeTest.equal("pendingChange", "D");
				tc = tc == null ? fc : tc.or(fc);
			}
			if ((ef & 0x80) != 0)
			{
				TestCriteria fc = AttributeTest.notEqual("pendingChange", "D");
				tc = tc == null ? fc : tc.or(fc);
			}
			query.setTestCriteria(test == null ? tc : test.and(tc));
		}
		test = query.getTestCriteria();
		if (test != null)
		{
			// The extra pending condition is ANDed after the criteria in its own parentheses: "
			// where <criteria> and (<pending check>)".
			_sql.append(" where ");
			append(query, test);
			if (extraCondition.length() != 0)
			{
				_sql.append(" and (");
				_sql.append(extraCondition);
				_sql.append(")");
			}
		} else if (extraCondition.length() != 0)
		{
			_sql.append(" where ");
			_sql.append(extraCondition);
		}
		/*
		 * select ulsummary1, sum(revisionlevel) from ulmulti group by ulsummary1 having ulsummary1 > ( select
		 * min(revisionlevel) from ulmulti );
		 */
		GenericList<SelectItem> gpAttr = query.getGroupByAttributes();
		// With a sub-query source, items are written as alias.attribute with the raw attribute
		// name. Otherwise the alias must be in _entities, else 21046 is thrown, and the attribute
		// is mapped to its column. Items without an alias use their full name.
		if (gpAttr != null && gpAttr.size() != 0)
		{
			_sql.append(" group by ");
			int count = 0;
			query.getDatabaseMetaData();
			for (int i = 0; i < gpAttr.size(); i++)
			{
				if (count != 0)
				{
					_sql.append(',');
				}
				count++;
				SelectItem item = gpAttr.item(i);
				String alias = item.getAlias();
				if (query.hasSubQuery())
				{
					if (alias != null)
					{
						_sql.append(alias).append('.').append(item.getAttribute());
					} else
					{
						_sql.append(item.getAttribute());
					}
				} else
				{
					if (alias != null)
					{
						// check here to make sure that the entity alias exists
						if (!_entities.containsKey(alias))
						{
							throw new PersistenceException(
									21046,
									"Alias not found in GROUP BY:" + alias, new Object[] { alias });
						}
						EntityMetaData tmpEntity = _entities.get(alias);
						AttributeMetaData amd = tmpEntity.getAttribute(item.getAttribute());
						_sql.append(alias).append(".").append(amd.getColumn());
					} else
					{
						_sql.append(item.getFullName());
					}
				}
			}
		}
		// checkGroupByWithHaving has already made sure a group by list exists when a having clause
		// is given.
		TestCriteria having = query.getHavingTestCriteria();
		if (having != null)
		{
			_sql.append(" having ");
			append(query, having);
		}
		SortCriteria sort = query.getSortCriteria();
		DatabaseMetaData _dbMetaData = query.getDatabaseMetaData();
		if (sort != null)
		{
			List<SortOrder> orderBy = sort.getOrderBy();
			// No order by is written in count mode, since the statement returns only a count.
			if (!_countOnly && orderBy != null && orderBy.size() != 0)
			{
				_sql.append(" order by ");
				int count = 0;
				for (SortOrder so : orderBy)
				{
					if (count != 0)
					{
						_sql.append(',');
					}
					count++;
					String attribute = so.getAttribute();
					String alias = null;
					// A sort attribute such as "o.name" is split into alias "o" and attribute
					// "name".
					int dot = StringUtil.indexOf(attribute, ".");
					if (dot != -1)
					{
						alias = StringUtil.substring2(attribute, 0, dot);
						attribute = StringUtil.substring(attribute, dot + 1);
					}
					if (query.hasSubQuery())
					{
						// Against a sub-query source, an unqualified attribute is given the
						// sub-query's alias.
						_sql.append(alias == null ? query.getSubQueryAlias().getAlias() : alias);
						_sql.append(".").append(attribute);
					} else
					{
						String column = null;
						// An unqualified attribute is resolved on the entity alias's entity, with
						// that alias as its prefix, or on the query entity with no prefix.
						if (alias == null)
						{
							EntityMetaData entity = null;
							EntityAlias ea = query.getEntityAlias();
							if (ea == null)
							{
								entity = query.getEntity();
							} else
							{
								entity = (EntityMetaData) _dbMetaData.getClass(ea.getEntity());
								_sql.append(ea.getAlias()).append(".");
							}
							AttributeMetaData amd = entity.getAttribute(attribute);
							column = getDatabaseTranslator().getColumnName(amd);
						} else
						{
							// check here to make sure that the entity alias exists
							if (!_entities.containsKey(alias))
							{
								throw new PersistenceException(
									21047,
									"Alias not found in ORDER BY:" + alias, new Object[] { alias });
							}
							EntityMetaData tmpEntity = _entities.get(alias);
							AttributeMetaData amd = tmpEntity.getAttribute(attribute);
							column = getDatabaseTranslator().getColumnName(amd);
							_sql.append(alias).append(".");
						}
						_sql.append(column);
					}
					int order = so.getOrder();
					// 2 is descending order
					if (order == 2)
					{
						_sql.append(" desc");
					}
				}
			}
		}
	}

	/**
	 * Limits skip to the range 0..999998. A take outside 1..999998 becomes 0 when nothing is
	 * skipped and 999999 otherwise. "start at" counts from 1, so skip 20 with take 10 gives " top
	 * 10 start at 21 ", and skip 5 with take 0 gives " top 999999 start at 6 ". Skip 0 with take 0
	 * writes nothing.
	 */
	private void addSizeLimiting(Query query)
	{
		int skip = query.getSkip();
		int take = query.getTake();
		if (skip < 0)
		{
			skip = 0;
		} else if (skip >= 999999)
		{
			skip = 999998;
		}
		if (take <= 0 || take >= 999999)
		{
			take = skip == 0 ? 0 : 999999;
		}

		if (addSizeLimiting && !_countOnly && (take > 0 || skip > 0))
		{
			_sql.append(" top ");
			_sql.append(take);
			_sql.append(" start at ");
			_sql.append(skip + 1);
			_sql.append(" ");
		}
	}
	
	private boolean operationIsIN(int operation)
	{
		return operation == 19 || operation == 20; 
	}
	
	/**
	 * Codes 21 and 22 send append to the EXISTS / NOT EXISTS sub-query path.
	 */
	private boolean operationIsEXISTS(int operation)
	{
		return operation == 21 || operation == 22; 
	}
	

	/**
	 * Writes one test criterion into _sql and adds its parameter values in placeholder order. An
	 * AttributeTest goes through these steps: EXISTS, then resolving the column, then converting
	 * the value, then writing the operator, then adding the value or values. A CompositeTest wraps
	 * its operands in parentheses joined by and, or or not, and recurses into each one.
	 */
	private void append(Query query, TestCriteria tc)
	{
		if (tc instanceof AttributeTest)
		{
			AttributeTest test = (AttributeTest) tc;
			int operatorCode = test.getOperator();
			if(operationIsEXISTS(operatorCode)){
				switch(operatorCode){
					case 21:
						_sql.append(" EXISTS ");
						break;
					case 22:
						_sql.append(" NOT EXISTS ");
						break;
					default:
						break;
				}
				
				// EXISTS needs a Query as its value; any other value throws 21049.
				if (!(test.getValue() instanceof Query)){
					throw new PersistenceException(
							21049,
							"when using EXISTS or NOT EXISTS, the value must be Sybase.Persistence.Query");
				}
				
				_sql.append(" ( ");
				// The sub-query is written into the same buffer, and its parameters go into the
				// same list at this position.
				translateQuery((Query) test.getValue(), null );
				_sql.append(" ) ");
				
				return;
			}
			
			
			String attribute = test.getAttribute();
			String tmpAlias = null;
			EntityMetaData tmpEntity = null;
			int index = attribute.indexOf(".");
			if (index != -1)
			{
				tmpAlias = attribute.substring(0, index);
				attribute = attribute.substring(index + 1);
			}
			String column = null;
			String dataType = null;
			// An unqualified attribute is looked up on the query entity or on the entity alias's
			// entity. If there is no such attribute, the name is taken as a column alias known to
			// the query, and its type comes from the query. If even that gives no type, the
			// original exception is thrown again.
			if (tmpAlias == null)
			{
				EntityMetaData entity = null;
				EntityAlias ea = query.getEntityAlias();
				if (ea == null)
				{
					entity = query.getEntity();
				} else
				{
					entity = (EntityMetaData) query.getDatabaseMetaData().getClass(ea.getEntity());
				}
				try
				{
					AttributeMetaData amd = entity.getAttribute(attribute);
					column = getDatabaseTranslator().getColumnName(amd);
					dataType = amd.getDataType().getName();
					if (ea != null)
					{
						_sql.append(ea.getAlias()).append(".");
					}
				} catch (NoSuchAttributeException ex)
				{
					// column can be an alias known to the query
					column = attribute;
					DataType tmpType = query.getAttributeDataType(_dbMetaData, attribute);
					if (tmpType == null)
					{
						throw ex;
					} else
					{
						dataType = tmpType.getName();
					}
				}
			} else
			{
				// check here to make sure that the entity alias exists
				if (!_entities.containsKey(tmpAlias))
				{
					if (!_subQueries.containsKey(tmpAlias))
					{
						throw new PersistenceException(
								21050,
								"Alias not found in AttributeTest:" + tmpAlias, new Object[] { tmpAlias });
					} else
					{
						Query subQuery = _subQueries.get(tmpAlias);
						column = attribute;
						dataType = subQuery.getAttributeDataType(query.getDatabaseMetaData(), attribute).getName();
						_sql.append(tmpAlias).append(".");
					}
				} else
				{
					tmpEntity = _entities.get(tmpAlias);
					AttributeMetaData amd = tmpEntity.getAttribute(attribute);
					column = getDatabaseTranslator().getColumnName(amd);
					dataType = amd.getDataType().getName();
					_sql.append(tmpAlias).append(".");
				}
			}

			String testString = null;
			Object testObject = test.getValue();
			boolean useObject = true;
			// A column named like a select-item sub-query's AS alias is replaced by that sub-query
			// in parentheses.
			if (_queryAsSelected.containsKey(column))
			{
				_sql.append(" ( ");
				translateQuery(_queryAsSelected.get(column), null);
				_sql.append(" ) ");
			} else
			{
				_sql.append(column);
			}
			boolean dateTimeEqualCase = false;

			// unary operators need no value
			if (operatorCode == 1)
			{
				_sql.append(" is null");
				return;
			} else if (operatorCode == 2)
			{
				_sql.append(" is not null");
				return;
			}

			boolean valueIsQuery = false;
			boolean valueIsColumn = false;
			// Value kinds: a Query becomes a sub-query, a Column becomes another column reference,
			// and other values become parameters. A String is converted according to the
			// attribute's type name so that the parameter carries a typed value.
			if (testObject instanceof Query)
			{
				valueIsQuery = true;
			} else if (testObject instanceof Column)
			{
				valueIsColumn = true;
			} else
			{
				// if value is a string, try to determine if the value is
				// one of the well-known kinds and turn it into the correct type
				// so that it can be passed as a prepared statement parameter
				if (testObject instanceof String)
				{
					testString = (String) testObject;
					if (dataType.startsWith("boolean"))
					{
						// "1" is also accepted as boolean TRUE
						if (testString.equals("true") || testString.equals("1"))
							testObject = Boolean.TRUE;
						else if (testString.equals("false"))
							testObject = Boolean.FALSE;
					} else if (dataType.startsWith("binary"))
					{
						// For binary data, the value can be a binary stream in the form of
						// a hexadecimal sequence, it can start with 0x
						if (testString.startsWith("0x"))
							testString = testString.substring(2);
						testObject = BinaryUtil.fromStringBase16(testString);
					} else if (dataType.startsWith("dateTime"))
					{
						testObject = DateTimeUtil.getDateTime(testString);
					} else if (dataType.startsWith("date"))
					{
						testObject = DateUtil.getDate(testString);
					} else if (dataType.startsWith("time"))
					{
						testObject = TimeUtil.getTime(testString);
					} else
					{
						// Not a special type, so just use it as a string
						useObject = false;
					}
				}
			}

			switch (operatorCode)
			{

			case 3:
				// Equality on dateTime or time types becomes the window "col <= ? and col > ?",
				// using DELTA_MILLI_SECONDS. It writes both placeholders itself, so no " ? " is
				// appended later.
				if (dataType.startsWith("dateTime") || dataType.startsWith("time"))
				{
					_sql.append("<= ? and ");

					if (tmpAlias != null)
					{
						_sql.append(tmpAlias);
						_sql.append(".");
					}

					_sql.append(column);
					_sql.append("> ?");
					dateTimeEqualCase = true;
					if (valueIsQuery)
					{
						// A sub-query cannot fill the two-placeholder window, so 21051 is thrown.
						throw new PersistenceException(21051,
								"data field will not support subQuery");
					}
				} else
				{
					_sql.append("=");
				}
				break;
			case 4:
				_sql.append("<>");
				break;
			// Codes 13 to 18 add % around testString: with "abc", code 13 gives "%abc%", 14 gives
			// "abc%" and 15 gives "%abc". For plain string types the wrapped testString is the
			// parameter.
			case 13:
				_sql.append(" like ");
				testString = "%" + testString + "%";
				break;
			case 14:
				_sql.append(" like ");
				testString = testString + "%";
				break;
			case 15:
				_sql.append(" like ");
				testString = "%" + testString;
				break;
			case 16:
				_sql.append(" not like ");
				testString = testString + "%";
				break;
			case 17:
				_sql.append(" not like ");
				testString = "%" + testString;
				break;
			case 18:
				_sql.append(" not like ");
				testString = "%" + testString + "%";
				break;
			case 11:
				_sql.append(">");
				break;
			case 12:
				_sql.append(">=");
				break;
			case 9:
				_sql.append("<");
				break;
			case 10:
				_sql.append("<=");
				break;
			// Codes 5 and 6 pass the value unchanged, so the caller provides any wildcards.
			case 5:
				_sql.append(" like ");
				break;
			case 6:
				_sql.append(" not like ");
				break;
			case 19:
				_sql.append(" IN ");
				break;
			case 20:
				_sql.append(" NOT IN ");
				break;
			default:
				throw new IllegalStateException("operator = " + operatorCode);
			}// end of switch operatorCode

			// For IN, an ObjectList gets one "?" for each element, and each element is added as
			// its toString() text, so [1,2] gives "(?,?)" with "1" and "2". A Query is written as
			// a sub-query using the outer metadata. The method returns here, so the general
			// parameter step below is not reached.
			if (operatorIsIN(operatorCode))
			{
				if (testObject instanceof ObjectList)
				{
					_sql.append(" (");
					ObjectList objList = ((ObjectList) testObject);
					boolean first = true;
					for (Object obj : objList)
					{
						if (! first)
							_sql.append(",");
						first = false;
						
						_sql.append("?");
						mStatementParameter.add( obj.toString() );
					}
					_sql.append(") ");
				}	
				else if(testObject instanceof Query)
				{
					_sql.append(" (");
					Query subQuery = ((Query)testObject);
					subQuery.setDatabaseMetaData(query.getDatabaseMetaData() );
					translateQuery(subQuery, null);
					_sql.append(") ");
				}
				return ; 
			}

			// A sub-query value adds no parameters of its own beyond those its translation
			// collects.
			if (valueIsQuery)
			{
				_sql.append("(");
				Query subQuery = (Query) testObject;
				translateQuery(subQuery, null);
				_sql.append(")");
				return;
			} else
			{
				// A Column value compares against another alias's column, mapped through _entities
				// or written raw for a sub-query alias. An unknown alias throws 21050. No
				// parameter is added.
				if (valueIsColumn)
				{
					tmpAlias = ((Column) testObject).getAlias();
					attribute = ((Column) testObject).getAttribute();
					if (!_entities.containsKey(tmpAlias))
					{
						if (!_subQueries.containsKey(tmpAlias))
						{
							throw new PersistenceException(
									21050,
									"Alias not found in AttributeTest:" + tmpAlias, new Object[] { tmpAlias });
						} else
						{
							Query subQuery = _subQueries.get(tmpAlias);
							_sql.append(tmpAlias).append(".").append(attribute);
						}
					} else
					{
						tmpEntity = _entities.get(tmpAlias);
						AttributeMetaData amd = tmpEntity.getAttribute(attribute);
						_sql.append(tmpAlias).append(".")
								.append(getDatabaseTranslator().getColumnName(amd));
					}
					return;
				} else
				{
					if (!dateTimeEqualCase)
					{
						_sql.append(" ? ");
					}
				}
			}

			String finalTestString = testString;
			Object finalTestObject = testObject;
			boolean finalUseObject = useObject;
			boolean finalDateTimeEqualCase = dateTimeEqualCase;
			// Time and Timestamp windows add the upper bound first and then the lower bound, to
			// match the order "<= ? and > ?".
			if (finalUseObject)
			{
				if (finalTestObject instanceof Time)
				{
					Time t = (Time) finalTestObject;
					if (!finalDateTimeEqualCase)
					{
						mStatementParameter.add(t);
					} else
					{
						// equality is tested as a small time window
						Time higher = new Time(t.getTime());
						Time lower = new Time(t.getTime() - DELTA_MILLI_SECONDS);
						mStatementParameter.add(higher);
						mStatementParameter.add(lower);
					}
				} else if (finalTestObject instanceof Timestamp)
				{
					Timestamp ts = (Timestamp) finalTestObject;
					if (!finalDateTimeEqualCase)
					{
						mStatementParameter.add(ts);
					} else
					{
						// equality is tested as a small time window
						Timestamp higher = new Timestamp(ts.getTime());
						Timestamp lower = new Timestamp(ts.getTime() - DELTA_MILLI_SECONDS);
						mStatementParameter.add(higher);
						mStatementParameter.add(lower);
					}
				} else if (finalTestObject instanceof ObjectList)
				{
					for (Object obj : ((ObjectList) finalTestObject))
					{
						mStatementParameter.add(obj.toString());
					}
				} else
				{
					mStatementParameter.add(finalTestObject);
				}
			} else
			{
				// Plain string types pass testString, which carries any wildcards added above.
				mStatementParameter.add(finalTestString);
			}
		} else if (tc instanceof CompositeTest)
		{
			CompositeTest test = (CompositeTest) tc;
			String op;
			int operator = test.getOperator();
			switch (operator)
			{
			case 20:
				op = "and";
				break;
			case 21:
				op = "or";
				break;
			case 19:
				op = "not";
				break;
			default:
				throw new IllegalStateException("operator = " + operator);
			}/* end of switch(operator) */
			List<TestCriteria> operands = test.getOperands();
			// The identity test works because op always points to one of the interned literals set
			// in the switch above.
			if (op == "not")
			{
				if (operands.size() != 1)
				{
					throw new IllegalStateException("operands size = " + operands.size());
				}
			} else
			{
				if (operands.size() == 0)
				{
					if (op == "and")
					{
						_sql.append("1=1");
						return; // "1=1" means always true
					}
					_sql.append("0=1");
					return; // "0=1" means always false
				}
			}

			int count = 0;
			_sql.append('(');
			if (op.equals("not"))
			{
				_sql.append(' ').append(op).append(' ');
				append(query, operands.get(0));
			} else
			{
				for (TestCriteria operand : operands)
				{
					if (count != 0)
					{
						_sql.append(' ');
						_sql.append(op);
						_sql.append(' ');
					}
					append(query, operand);
					count++;
				}
			}
			_sql.append(')');

		} else
		{
			throw new IllegalStateException("testCriteria = " + tc);
		}

	}

	/**
	 * translate query in the specified query
	 * 
	 * @param query
	 *            for translation
	 * @param rs
	 *            returned query result set, may be null
	 */
	private void translateQuery(Query query, QueryResultSet rs)
	{
		// Same UNION / UNION ALL handling as translateMBOQuery, but members keep their own
		// metadata. Every member receives rs, and each non-composite member sets its columns, so
		// the last member's names and types are the ones kept.
		if (query instanceof CompositeQuery)
		{
			CompositeQuery compositeQuery = (CompositeQuery) query;
			GenericList<Query> queries = compositeQuery.getQueries();
			int opr = compositeQuery.getOperator();

			String op;
			switch (opr)
			{
			case 0:
				op = "UNION";
				break;
			case 1:
				op = "UNION ALL";
				break;
			case 2:
				op = "EXCEPT";
				throw new PersistenceException(21035,
						"operator = " + op + " not supported in Ultralite", new Object[] { op });
			case 3:
				op = "INTERSECT";
				throw new PersistenceException(21035,
						"operator = " + op + " not supported in Ultralite", new Object[] { op });
			default:
				throw new PersistenceException(21035,
						"operator = " + opr, new Object[] { opr });

			}
			int count = 0;
			for (Query simpleQuery : queries)
			{
				if (count != 0)
				{
					_sql.append(' ').append(op).append(' ');
				}

				translateQuery(simpleQuery, rs);
				count++;
			}
		} else
		{
			translateNotCompositeQuery(query, rs);
		}

	}

	/**
	 * translate not composite query
	 * 
	 * @param query
	 *            for translation
	 * @param rs
	 *            returned query result set, may be null
	 */
	private void translateNotCompositeQuery(Query query, QueryResultSet rs)
	{
		// Queries without metadata, such as nested sub-queries, take the builder's metadata.
		if ( query.getDatabaseMetaData() == null) {
			query.setDatabaseMetaData( _dbMetaData );
		}
		checkGroupByWithHaving(query);

		// A query whose source is a sub-query, rather than an entity, is handled by its own
		// method.
		if (query.hasSubQuery())
		{
			translateNotCompositeQueryWithSubQuery(query, rs);
			return;
		}

		_sql.append("select ");
		if (query.getDistinct())
			_sql.append(" distinct ");

		// A local map from alias to entity name, used for the select items, the join "on" terms
		// and the pending checks. The query must have an entity alias.
		HashMap<String, String> aliasMap = new HashMap<String, String>();
		EntityAlias ea = query.getEntityAlias();
		aliasMap.put(ea.getAlias(), ea.getEntity());

		EntityMetaData entity = (EntityMetaData) query.getDatabaseMetaData().getClass(ea.getEntity());
		// The first entity registered under an alias is kept, so an inner query that reuses an
		// alias keeps the outer query's entity for it.
		if (!_entities.containsKey(ea.getAlias()))
		{
		_entities.put(ea.getAlias(), entity);
		}

		JoinCriteria joinCriteria = query.getJoinCriteria();
		if (joinCriteria != null)
		{
			for (Object condition : joinCriteria)
			{
				JoinCondition jc = (JoinCondition) condition;
				aliasMap.put(jc.getAlias(), jc.getEntity());
				if (!_entities.containsKey(jc.getAlias()))
				{
					_entities.put(jc.getAlias(), (EntityMetaData) query.getDatabaseMetaData().getClass(jc.getEntity()));
				}
			}
		}

		boolean first;
		// select si.alias, si.aggregate, si.AS_alias, si.attribute from
		// selectItems si
		StringList columns = new StringList();
		GenericList<DataType> dataTypes = new GenericList<DataType>();

		first = true;
		for (SelectItem si : query.getSelectItems())
		{
			if (!first)
			{
				_sql.append(",");
			}
			first = false;

			// do we have a sub query ?
			if (si.getQuery() != null)
			{
				// sub query
				_sql.append(" (");
				// recursive call to translateQuery
				translateQuery(si.getQuery(), null);
				_sql.append(") AS " + si.getAsAlias());
				_queryAsSelected.put(si.getAsAlias(), si.getQuery());

				DataType dataType = si.getQuery().getFirstAttributeDataType(query.getDatabaseMetaData());
				dataTypes.add(dataType);
				columns.add(si.getAsAlias());
				continue;
			}
			// not subquery continue processing here
			if (si.getAggregate() != null && si.getAggregate().toLowerCase().equals("count"))
			{
				_sql.append("count(1)");
				if (si.getAsAlias() != null)
				{
					_sql.append(" AS ").append(si.getAsAlias());
					columns.add(si.getAsAlias());
				} else
				{
					columns.add(si.getFullName());
				}

				dataTypes.add(DataType.forName("int"));
				continue;
			}
			String tmpAlias = si.getAlias();
			if (tmpAlias == null)
			{
				tmpAlias = ea.getAlias();
			}
			String entityName = aliasMap.get(tmpAlias);
			// Writes the correlated boolean column "(select 1 from <log table> lr where
			// lr.component = 'EntityName' and lr.entityKey = alias.keyCol)". The entity name is
			// put in as a literal rather than a parameter. An entity with more than one key throws
			// 21043.
			if ("hasLogRecords".equalsIgnoreCase(si.getAttribute()))
			{
				EntityMetaData lrEntity = query.getDatabaseMetaData().getEntityMap().item("LogRecordImpl");
				String lrTableName = getDatabaseTranslator().getTableName(lrEntity);
				AttributeMetaData componentAttribute = lrEntity.getAttribute("component");

				AttributeMetaData entityKeyAttribute = lrEntity.getAttribute("entityKey");

				StringBuffer sb = new StringBuffer();

				sb.append("(select 1 from ");
				sb.append(lrTableName);
				sb.append(" lr where lr.");
				sb.append(getDatabaseTranslator().getColumnName(componentAttribute));
				sb.append(" = ");
				sb.append("'");
				sb.append(entityName);
				sb.append("' and lr.");
				sb.append(getDatabaseTranslator().getColumnName(entityKeyAttribute));
				sb.append("=");
				sb.append(tmpAlias);
				sb.append(".");

				EntityMetaData thisEntity = query.getDatabaseMetaData().getEntity(entityName);
				AttributeMetaDataList amdl = thisEntity.getAttributes();
				AttributeMetaData key = null;
				for (int j = 0; j < amdl.size(); j++)
				{
					AttributeMetaData amd = amdl.get(j);
					if (amd.getIsKey())
					{
						if (key != null)
						{
							throw new PersistenceException(
									21043,
									"Multiple keys are not supported for hasLogRecords: " + entityName, new Object[] { entityName });
						}
						key = amd;
					}
				}
				sb.append(getDatabaseTranslator().getColumnName(key));
				sb.append(")");
				_sql.append(sb);
				columns.add(si.getFullName());
				dataTypes.add(DataType.forName("boolean"));
				continue;
			} else if(attributeIsDigit(si.getAttribute()))
			{
				_sql.append(si.getAttribute());
				dataTypes.add(DataType.forName("int"));
				columns.add(si.getAttribute());
				continue;
			}else if(attributeIsAsterisk(si.getAttribute()))
			{
				// expand "*" into the non-system attributes of the entity
				boolean first_attr = true;
				for(AttributeMetaData attr: query.getDatabaseMetaData().getClass(entityName).getAttributes() )
				{
					if(attr.getIsSystem())
						continue;
					if(! first_attr)
						_sql.append(",");
					
					first_attr = false;
					_sql.append(tmpAlias);
					_sql.append(".").append(getDatabaseTranslator().getColumnName(attr));
					dataTypes.add(attr.getDataType());
					columns.add(attr.getName());
				}
				continue;
			}
			
			// General form: "[agg(]alias.column[)] [AS name]". avg is typed "double?", while other
			// aggregates keep the attribute's type, and checkAggregate checks that the aggregate
			// fits the type.
			if (si.getAggregate() != null)
			{
				_sql.append(si.getAggregate() + "(");
			}
			_sql.append(tmpAlias);
			AttributeMetaData attr = query.getDatabaseMetaData().getClass(entityName).getAttribute(si.getAttribute());
			_sql.append(".").append(getDatabaseTranslator().getColumnName(attr));

			if (si.getAggregate() != null)
			{
				_sql.append(")");
			}
			if (si.getAsAlias() != null)
			{
				_sql.append(" AS ").append(si.getAsAlias());
				columns.add(si.getAsAlias());
			} else
			{
				columns.add(si.getFullName());
			}
			if (si.getAggregate() != null && si.getAggregate().toLowerCase().equals("avg"))
			{
				dataTypes.add(DataType.forName("double?"));
			} else
			{
				dataTypes.add(attr.getDataType());
			}
			if (si.getAggregate() != null)
			{
				checkAggregate(si.getAttribute(), si.getAggregate(), attr.getDataType(), attr.getColumnType());
			}
		}
		if (rs != null)
		{
			rs.setColumnNames(columns);
			rs.setColumnTypes(dataTypes);
		}
		_sql.append(" from ");
		_sql.append(((EntityMetaData) query.getDatabaseMetaData().getClass(ea.getEntity())).getTable());
		_sql.append(" ");
		_sql.append(ea.getAlias());

		if (joinCriteria != null)
		{
			int sz = joinCriteria.size();
			for (int i = 0; i < sz; i++)
			{
				JoinCondition jc = joinCriteria.item(i);
				// Join type codes: 3 is left outer, 1 is inner, 4 is right outer and 2 is full
				// outer. Any other code throws 21044.
				if (jc.getJoinType() == 3)
				{
					_sql.append(" left outer join ");
				} else if (jc.getJoinType() == 1)
				{
					_sql.append(" inner join ");
				}
				else if (jc.getJoinType() == 4)
				{
					_sql.append(" right outer join ");
				} else if (jc.getJoinType() == 2)
				{
					_sql.append(" full outer join ");
				} else
				{
					throw new PersistenceException(21044,
							"Invalid join condition");
				}
				_sql.append(((EntityMetaData) query.getDatabaseMetaData().getClass(jc.getEntity())).getTable());
				
				_sql.append(" ");
				_sql.append(jc.getAlias());
				_sql.append(" on ");
				// left and right parts of equation
				for (int pass = 0; pass < 2; pass++)
				{
					String item;
					if (pass == 0)
					{
						item = jc.getLeftItem();
					} else
					{
						_sql.append("=");
						item = jc.getRightItem();
					}
					int dotPos = item.indexOf('.');
					if (dotPos < 1 || dotPos >= item.length() - 1)
					{
						throw new PersistenceException(21044,
								"Invalid join condition : " + item, new Object[] { item });
					}
					String entityAlias = item.substring(0, dotPos);
					String attribute = item.substring(dotPos + 1);
					String entityName = aliasMap.get(entityAlias);
					_sql.append(entityAlias);
					_sql.append(".");
					AttributeMetaData attributeInfo = query.getDatabaseMetaData().getClass(entityName)
							.getAttribute(attribute);
					_sql.append(getDatabaseTranslator().getColumnName(attributeInfo));
				}
			}
		}

		StringBuilder extraCondition = new StringBuilder();
		first = true;

		// Each alias whose entity has a "pending" attribute adds its shadow-table check, and the
		// checks are joined with " and ". HashMap iteration sets the order of the terms.
		for (Map.Entry entry : aliasMap.entrySet())
		{
			EntityMetaData tmpEntity = (EntityMetaData) query.getDatabaseMetaData().getClass((String) entry.getValue());
			String pendingChecking = "";
			if (tmpEntity.getAttributeMap().item("pending") != null)
			{
				pendingChecking = getPendingChecking(tmpEntity, (String) entry.getKey());
			}

			if (pendingChecking.length() > 0)
			{
				if (!first)
				{
					extraCondition.append(" and ");
				}
				extraCondition.append(pendingChecking);
				first = false;
			}
		}
		translateWhereClauseAndExecute(query, extraCondition.toString());
	}

	/**
	 * Returns true when every character is a digit. An empty string also gives true, because the
	 * loop never runs.
	 */
	private boolean attributeIsDigit(String attribute)
	{
		for (char c : attribute.toCharArray())
		{
			if (!Character.isDigit(c))
			{
				return false;
			}
		}
		return true;
	}
	
	private boolean attributeIsAsterisk(String attribute)
	{
		if (attribute.equals("*")) {
			return true;
		} else {
			return false;
		}	
	}

	/**
	 * translate not composite query with subQuery
	 * 
	 * @param query
	 *            for translation
	 * @param rs
	 *            returned query result set, may be null
	 */
	private void translateNotCompositeQueryWithSubQuery(Query query, QueryResultSet rs)
	{
		// Registers the sub-query alias. Apart from count items, every select item must use that
		// alias, else 21045 is thrown. The raw attribute names are collected in sb for the column
		// list "from ( subquery ) alias(a,b)".
		QueryAlias qa = query.getSubQueryAlias();
		if (!_subQueries.containsKey(qa.getAlias()))
		{
			_subQueries.put(qa.getAlias(), qa.getQuery());
		}
		_sql.append("select ");
		if (query.getDistinct())
			_sql.append(" distinct ");

		StringList columns = new StringList();
		GenericList<DataType> dataTypes = new GenericList<DataType>();

		boolean first = true;
		StringBuilder sb = new StringBuilder(32);
		for (SelectItem si : query.getSelectItems())
		{
			if (!first)
			{
				_sql.append(",");
				sb.append(",");
			}
			first = false;
			if (si.getAggregate() != null && si.getAggregate().toLowerCase().equals("count"))
			{
				_sql.append("count(1)");
				if (si.getAsAlias() != null)
				{
					_sql.append(" AS ").append(si.getAsAlias());
					columns.add(si.getAsAlias());
				} else
				{
					columns.add(si.getFullName());
				}
				dataTypes.add(DataType.forName("int"));
				continue;
			}
			if (!si.getAlias().equals(qa.getAlias()))
			{
				throw new PersistenceException(21045,
						"Alias not found:" + si.getAlias(), new Object[] { si.getAlias() });
			}
			if (si.getAggregate() != null)
			{
				_sql.append(si.getAggregate() + "(");
			}
			_sql.append(si.getAlias()).append(".").append(si.getAttribute());
			if (si.getAggregate() != null)
			{
				_sql.append(")");
			}
			if (si.getAsAlias() != null)
			{
				_sql.append(" AS ").append(si.getAsAlias());
				columns.add(si.getAsAlias());
			} else
			{
				columns.add(si.getFullName());
			}

			sb.append(si.getAttribute());

			// get the datatype from the subquery
			DataType dataType = qa.getQuery().getAttributeDataType(query.getDatabaseMetaData(), si.getAttribute());
			dataTypes.add(dataType);
		}
		if (rs != null)
		{
			rs.setColumnNames(columns);
			rs.setColumnTypes(dataTypes);
		}
		_sql.append(" from ( ");
		translateQuery(qa.getQuery(), null);
		_sql.append(" ) ").append(qa.getAlias());
		_sql.append("(").append(sb).append(")");
		// Sub-query sources get no pending check, so the extra condition is empty.
		translateWhereClauseAndExecute(query, "");
	}

	@Override
	public IDatabaseTranslater getDatabaseTranslator()
	{
		// Returns a new translator object on each call. Column and table names come straight from
		// the metadata.
		return new IDatabaseTranslater() {

			@Override
			public String getColumnName(AttributeMetaData attrInfo) {

				return attrInfo.getColumn();
			}

			@Override
			public String getColumnName(ClassMetaData classMetaData, String entityAlias,
					String attrName) {
				// entityAlias is not used; the lookup relies on attrName only
				AttributeMetaData attMetaData = classMetaData.tryGetAttribute(attrName);
				// A name that is not a known attribute is returned as it is, for example an AS
				// alias.
				if(attMetaData != null) {
					return attMetaData.getColumn();
				} else {
					return attrName;
				}

			}

			@Override
			public String getTableName(ClassMetaData clazzMetaData) {

				return ((EntityMetaData)clazzMetaData).getTable();
			}

			@Override
			public String getTableName(ModelMetaData metaModel, String clazzName) {
				// falls back to the class name when the class is unknown
				ClassMetaData clazzMetaData = metaModel.tryGetClass(clazzName);
				if (clazzMetaData != null) {
					return ((EntityMetaData)clazzMetaData).getTable();

				} else {
					return clazzName;
				}
			}


		};
	}

	@Override
	public List<Object> getPreparedStatementParameters()
	{
		// The builder's own list is returned, and later translations keep adding to it until
		// initialize() clears it.
		return mStatementParameter;
	}

	@Override
	public void setAddSizeLimit(boolean addSizeLimit)
	{
		this.addSizeLimiting = addSizeLimit;
	}

	/**
	 * MAX and MIN need a comparable type and a column that is neither long varchar nor long
	 * binary, else 21053 is thrown. SUM and AVG need a type that can be aggregated, else 21054 is
	 * thrown. Aggregate names are compared without regard to case, and other aggregates are not
	 * checked.
	 */
	private void checkAggregate(String attr, String aggregate, DataType type, String columnType)
	{
		if (aggregate.toUpperCase().equals("MAX") || aggregate.toUpperCase().equals("MIN"))
		{
			if (!type.isCompareable()
					|| columnType.equalsIgnoreCase("long varchar")
					|| columnType.equalsIgnoreCase("long binary"))
			{
				throw new PersistenceException(21053,
						"Attribute \"" + attr + "\" can not be used in MAX or MIN", new Object[] { attr });
			}
		} else if (aggregate.toUpperCase().equals("SUM") || aggregate.toUpperCase().equals("AVG"))
		{
			if (!type.canBeAggregated())
			{
				throw new PersistenceException(21054,
						"Attribute \"" + attr + "\" can not be used in SUM or AVG", new Object[] { attr });
			}
		}
	}
	
	/**
	 * Only a null group by list fails here with 21055; an empty list gets through.
	 */
	private void checkGroupByWithHaving(Query query)
	{
		if (query.getHavingTestCriteria() != null && query.getGroupByAttributes() == null) 
		{
			throw new PersistenceException(21055,
					"the query with a having clause should also have a group by clause"); 	
		}
	}

}// end of class
