package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ResultSet;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.collections.GenericList;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.IDynamicQueryBuilder;
import com.sybase.persistence.IQueryExecutor;
import com.sybase.persistence.ManagedQuery;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.QueryResultSet;
import com.sybase.persistence.SelectItem;
import com.sybase.persistence.StatementWrapper;
import com.sybase.reflection.AttributeMetaData;
import com.sybase.reflection.ClassMetaData;
import com.sybase.reflection.DatabaseMetaData;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * The Ultralite query executor
 * 
 */
public class UltraliteQueryExecutor implements IQueryExecutor {

  /**
   * The query builder (SELECT mapper)
   */
  private IDynamicQueryBuilder mQueryBuilder;

  /**
   * Default constructor
   */
  public UltraliteQueryExecutor() {
    // nothing to do
  }

  /**
   * Constructor
   * 
   * @param dynamicQueryBuilder
   *          The query builder
   */
  public UltraliteQueryExecutor(IDynamicQueryBuilder dynamicQueryBuilder) {
    mQueryBuilder = dynamicQueryBuilder;
  }

  /**
   * Runs the query in one pass: the whole result is copied into the returned set and the statement
   * is closed before returning. The builder's initialize, prepareStatement and
   * getPreparedStatementParameters must run in this order, since the parameter list is only filled
   * by prepareStatement.
   */
  @Override
  public QueryResultSet executeQuery(ConnectionWrapper connection, DatabaseMetaData modelMetaData, Query query)
    throws PersistenceException {
    QueryResultSet rs = new QueryResultSet();
    // Held outside the try so the finally block can close it; it stays null if preparing fails, so
    // close is then skipped.
    PreparedStatement ps = null;

    // Must run before the builder so an empty SELECT list is filled with every entity attribute.
    initQuery(query);

    // clear the dynamic sql builder from previous execution
    mQueryBuilder.initialize();

    // build the query
    String sql = mQueryBuilder.prepareStatement(modelMetaData, query, rs);

    // prepare the statement and execute it
    try {
      ps = StatementUtil.prepareStatement(connection, sql);

      List<Object> params = mQueryBuilder.getPreparedStatementParameters();
      // Parameters are bound by their position in the builder's list, so the list order must match
      // the order of placeholders in the SQL text.
      setPreparedStatementParameters(ps, params);

      ResultSet ultraliteRs = ps.executeQuery();

      // Rows are read here while the statement is still open; they cannot be read after the
      // finally block closes it.
      rs.populate(connection.getConnectionProfile(), ultraliteRs);
    } catch (ULjException e) {
      throw new PersistenceException(21012, e);
    } finally {
      if (ps != null) {
        try {
          ps.close();
        } catch (ULjException e) {
          // A close failure thrown here replaces any exception already on its way out of the try
          // block.
          throw new PersistenceException(21012, e);
        }
      }
    }

    return rs;
  }

  /**
   * Like executeQuery, but paging is done by ManagedQuery with the query's skip and take instead
   * of a size limit added to the SQL. The managed query is always closed before returning.
   */
  @Override
  public QueryResultSet executeAsBufferedMode(ConnectionWrapper connection, DatabaseMetaData modelMetaData, Query query)
    throws PersistenceException {
    QueryResultSet rs = new QueryResultSet();

    // set the database metadata
    query.setDatabaseMetaData(modelMetaData);

    initQuery(query);

    // clear the dynamic sql builder from previous execution
    mQueryBuilder.initialize();

    // do not the limit the query
    mQueryBuilder.setAddSizeLimit(false);

    // build the query
    String sql = mQueryBuilder.prepareStatement(modelMetaData, query, rs);

    // prepare the statement and execute it
    ManagedQuery mq = ManagedQuery.prepare(connection, sql, query.getSkip(), query.getTake());

    try {
      StatementWrapper statement = mq.getStatement();

      // Parameters are bound only when the statement is a StatementWrapperImpl; for any other
      // wrapper they are left unset.
      if ((statement != null) && (statement instanceof StatementWrapperImpl)) {
        PreparedStatement ps = ((StatementWrapperImpl) statement).getPreparedStatement();
        setPreparedStatementParameters(ps, mQueryBuilder.getPreparedStatementParameters());
      }

      // Populated before the finally block closes the managed query, so the rows must be copied
      // here.
      rs.populate(mq.execute());
    } catch (ULjException e) {
      throw new PersistenceException(21012, e);
    } finally {
      mq.close();
    }

    return rs;
  }

  /**
   * Unlike the buffered mode, the managed query is not closed on any path, including when execute
   * throws. Whoever reads the returned cursor owns it.
   */
  @Override
  public QueryResultSet executeAsConnectedMode(ConnectionWrapper connection, DatabaseMetaData modelMetaData, Query query)
    throws PersistenceException {
    QueryResultSet rs = new QueryResultSet();

    initQuery(query);

    // clear the dynamic sql builder from previous execution
    mQueryBuilder.initialize();

    // do not the limit the query
    mQueryBuilder.setAddSizeLimit(false);

    // build the query
    String sql = mQueryBuilder.prepareStatement(modelMetaData, query, rs);

    // prepare the statement and execute it
    ManagedQuery mq = ManagedQuery.prepare(connection, sql, query.getSkip(), query.getTake());

    // the managed query is left open, the result set keeps it as its cursor
    try {
      StatementWrapper statement = mq.getStatement();

      if ((statement != null) && (statement instanceof StatementWrapperImpl)) {
        PreparedStatement ps = ((StatementWrapperImpl) statement).getPreparedStatement();
        setPreparedStatementParameters(ps, mQueryBuilder.getPreparedStatementParameters());
      }

      rs.setCursor(mq.execute());
    } catch (ULjException e) {
      throw new PersistenceException(21012, e);
    }

    return rs;
  }

  /**
   * Binds each value to the placeholder at index i + 1, because statement parameters are numbered
   * from 1. Timestamp is tested before Date because it is a subclass of java.util.Date. Unlisted
   * types and null are bound as strings, and null stays null.
   */
  private void setPreparedStatementParameters(PreparedStatement ps, List<Object> params) throws ULjException {
    // set the parameter
    for (int i = 0; i < params.size(); i++) {
      Object paramValue = params.get(i);

      if (paramValue instanceof Boolean) {
        ps.set(i + 1, ((Boolean) paramValue).booleanValue());
      } else if (paramValue instanceof byte[]) {
        ps.set(i + 1, (byte[]) paramValue);
      } else if (paramValue instanceof Time) {
        ps.set(i + 1, (Time) paramValue);
      } else if (paramValue instanceof Timestamp) {
        ps.set(i + 1, (Timestamp) paramValue);
      } else if (paramValue instanceof String) {
        ps.set(i + 1, paramValue.toString());
      } else if (paramValue instanceof Date) {
        ps.set(i + 1, (Date) paramValue);
      } else if (paramValue instanceof Integer) {
        ps.set(i + 1, ((Integer) paramValue).intValue());
      } else if (paramValue instanceof Long) {
        ps.set(i + 1, ((Long) paramValue).longValue());
      } else if (paramValue instanceof Float) {
        ps.set(i + 1, ((Float) paramValue).floatValue());
      } else if (paramValue instanceof Double) {
        ps.set(i + 1, ((Double) paramValue).doubleValue());
      } else if (paramValue instanceof Short) {
        ps.set(i + 1, ((Short) paramValue).shortValue());
      } else {
        ps.set(i + 1, paramValue == null ? null : paramValue.toString());
      }
    }
  }

  /**
   * getter
   * 
   * @return Get the query builder
   */
  @Override
  public IDynamicQueryBuilder getDynamicQueryBuilder() {
    return mQueryBuilder;
  }

  /**
   * Binds the parameters the builder collected during its last prepareStatement call, so it is
   * only meaningful after a query has been built.
   */
  @Override
  public void setPreparedStatementParameters(PreparedStatement ps) {
    try {
      setPreparedStatementParameters(ps, mQueryBuilder.getPreparedStatementParameters());
    } catch (ULjException e) {
      throw new PersistenceException(21012, e);
    }
  }

  /**
   * Utility method used to initialize the query statement if the SELECT clause is not specified
   * 
   * @param query
   *          The current query to initialize
   */
  @Override
  public void initQuery(Query query) {
    // When the SELECT list is empty or null, selects every attribute of the entity, prefixed by
    // the alias when one is set, for example "e.id,e.name". If the entity has no attributes, an
    // empty select string is passed.
    GenericList<SelectItem> list = query.getSelectItems();

    // if the query has select items, then does nothing
    if (list != null && !list.isEmpty()) {
      return;
    }

    ClassMetaData classMetaData = query.getEntity();
    StringBuilder builder = new StringBuilder();

    for (AttributeMetaData attrInfo : classMetaData.getAttributes()) {
      if (builder.length() > 0) {
        builder.append(","); //$NON-NLS-1$
      }

      if (query.getEntityAlias() != null) {
        builder.append(query.getEntityAlias().getAlias());
        builder.append("."); //$NON-NLS-1$
      }

      builder.append(attrInfo.getName());
    }

    query.select(builder.toString());
  }

  @Override
  public void setDynamicQueryBuilder(IDynamicQueryBuilder dynamicQueryBuilder) {
    mQueryBuilder = dynamicQueryBuilder;
  }
}
