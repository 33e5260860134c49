package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.PreparedStatement;
import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.IDynamicQueryBuilder;
import com.sybase.persistence.IQueryExecutor;
import com.sybase.persistence.PersistenceException;
import com.sybase.persistence.Query;
import com.sybase.persistence.QueryResultSet;
import com.sybase.persistence.StatementWrapper;
import com.sybase.reflection.DatabaseMetaData;

/**
 * Pairs a query builder, which produces SQL text, with an executor, which runs it; the
 * constructors make sure both refer to the same builder.
 */
public class DynamicQuery {

	private IDynamicQueryBuilder mDynamicQueryBuilder;
	private IQueryExecutor mQueryExecutor;

	/**
	 * Constructor,<br>
	 * the default query executor is UltraliteQueryExecutor
	 */
	public DynamicQuery() {
		this(new UltraliteQueryExecutor());
	}
	
	/**
	 * Constructor,<br>
	 * DynamicQuery uses default IDynamicQueryBuilder and specified IQueryExecutor
	 * 
	 * @param queryExecutor
	 * 					IQueryExecutor used to execute query
	 */
	public DynamicQuery(IQueryExecutor queryExecutor) {
		mQueryExecutor = queryExecutor;
		// The executor's own builder is kept when present, otherwise a default one is made; it is
		// then set back on the executor.
		if(queryExecutor.getDynamicQueryBuilder()==null)
			mDynamicQueryBuilder = new UltraliteDynamicQueryBuilder();
		else
			mDynamicQueryBuilder = queryExecutor.getDynamicQueryBuilder();
		queryExecutor.setDynamicQueryBuilder(mDynamicQueryBuilder);
	}
	
	/**
	 * Constructor,<br>
	 * DynamicQuery uses the specified IQueryExecutor and the specified UltraliteDynamicQueryBuilder
	 * 
	 * @param queryExecutor
	 * 					IQueryExecutor used to execute query
	 * @param dynamicQueryBuilder
	 *                  UltraliteDynamicQueryBuilder used to build query text
	 */
	public DynamicQuery(IQueryExecutor queryExecutor, UltraliteDynamicQueryBuilder dynamicQueryBuilder) {
		mDynamicQueryBuilder = dynamicQueryBuilder;
		mQueryExecutor = queryExecutor;
		mQueryExecutor.setDynamicQueryBuilder(mDynamicQueryBuilder);
	}
	
	/**
	 * Binds query parameters only for StatementWrapperImpl; other wrappers are silently ignored.
	 */
	public void setStatementValue(StatementWrapper ps)
    { 	
        Object obj = ps;
        if( obj instanceof StatementWrapperImpl )
        {
            PreparedStatement preparedStatement = ((StatementWrapperImpl)obj).getPreparedStatement();
            mQueryExecutor.setPreparedStatementParameters(preparedStatement);
        }
     }
	
	/**
	 * prepare statement
	 * 
	 * @param cw
	 * 			ConnectionWrapper need to provide
	 * @param query
	 * 
	 * @return PreparedStatement
	 */
	public PreparedStatement prepareStatement(ConnectionWrapper cw, Query query){
		return prepareStatement(cw,query,false);
	}
	
	/**
	 * get query text
	 * 
	 * @param query
	 * @return query text
	 */
	public String getDynamicQueryText(Query query){
		return mDynamicQueryBuilder.getDynamicQueryText(query);
	}

	/**
	 * prepare statement and execute statement
	 * 
	 * @param cw
	 * 			ConnectionWrapper is necessary to prepare statement
	 * @param dbMetaData
	 * 			DatabaseMetaData needed to find persistence member
	 * @param query
	 * 			Query 
	 * 
	 * @return	ResultSet returned as a QueryResultSet 
	 * 
	 * @throws ULjException
	 * 			if error occurs
	 */
	public QueryResultSet executeQueryEx(ConnectionWrapper cw,
			DatabaseMetaData dbMetaData, Query query) throws ULjException {
		// Connected mode is used when the query asks for it, otherwise the result set is buffered.
		if (query.getConnectedResultSetEnabled())
			return mQueryExecutor.executeAsConnectedMode(cw, dbMetaData, query);
		else
			return mQueryExecutor.executeAsBufferedMode(cw, dbMetaData, query);
	}


	
	/**
	 * prepare statement and execute statement
	 * 
	 * @param cw
	 * 			ConnectionWrapper is necessary to prepare statement
	 * @param dbMetaData
	 * 			DatabaseMetaData needed to find persistence member
	 * @param query
	 * 			Query 
	 * 
	 * @return	ResultSet returned as a QueryResultSet 
	 * 
	 * @throws ULjException
	 * 			if error occurs
	 */
	public QueryResultSet executeQuery(ConnectionWrapper cw,
			DatabaseMetaData dbMetaData, Query query) throws ULjException {
		// Differs from executeQueryEx only in the non-connected path, which goes through the
		// executor's plain executeQuery.
		if (query.getConnectedResultSetEnabled())
			return mQueryExecutor.executeAsConnectedMode(cw, dbMetaData, query);
		else
			return mQueryExecutor.executeQuery(cw, dbMetaData, query);
	}

	/**
	 * The SQL is built before the null check, so a null wrapper still builds the text and then
	 * returns null; countOnly asks the builder for the counting form of the query.
	 */
	public PreparedStatement prepareStatement(ConnectionWrapper cw, Query query, boolean countOnly){
		String sql = mDynamicQueryBuilder.prepareStatement(query, countOnly);
		if(cw == null)
			return null;
		try{
			PreparedStatement ps = StatementUtil.prepareStatement(cw, sql);
			mQueryExecutor.setPreparedStatementParameters(ps);
			return ps;
		} catch(ULjException ex)
		{
			throw new PersistenceException(21012, ex);
		}
	}
}
