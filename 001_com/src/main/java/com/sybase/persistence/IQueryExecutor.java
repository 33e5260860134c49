package com.sybase.persistence;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.sybase.reflection.DatabaseMetaData;

/**
 * Runs a {@link Query} on a connection, with the SQL made by its {@link IDynamicQueryBuilder}.
 */
public interface IQueryExecutor {

	QueryResultSet executeQuery(ConnectionWrapper connection, DatabaseMetaData dbMetaData, Query query);

	/**
	 * Reads every row into the result set before returning.
	 */
	QueryResultSet executeAsBufferedMode(ConnectionWrapper connection, DatabaseMetaData dbMetaData, Query query);

	/**
	 * Returns a result set that reads its rows from the open statement.
	 */
	QueryResultSet executeAsConnectedMode(ConnectionWrapper connection, DatabaseMetaData dbMetaData, Query query);

	IDynamicQueryBuilder getDynamicQueryBuilder();

	void setDynamicQueryBuilder(IDynamicQueryBuilder dynamicQueryBuilder);

	/**
	 * Binds the parameters collected by the query builder to the statement.
	 */
	void setPreparedStatementParameters(PreparedStatement ps);

	/**
	 * Selects every attribute of the query's entity when the query selects nothing.
	 */
	void initQuery(Query query);
}
