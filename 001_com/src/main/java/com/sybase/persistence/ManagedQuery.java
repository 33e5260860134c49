/*
 * Pairs a prepared query statement with the result set it yields so both are closed together. Each
 * static prepare casts the connection to ConnectionImpl, prepares the query there and attaches the
 * statement. execute runs the statement and keeps its result set, and close shuts that result set,
 * when one exists, and then the statement. setStatement casts its argument to StatementWrapperImpl
 * and registers this object on it.
 */
package com.sybase.persistence;

import com.sybase.afx.ulj.ConnectionImpl;
import com.sybase.afx.ulj.StatementWrapperImpl;

public class ManagedQuery {

	protected StatementWrapper _statement = null;
	protected ResultSetWrapper _resultSet = null;

	public void setStatement(StatementWrapper _statement) {
		this._statement = _statement;
		((StatementWrapperImpl)_statement).setManagedQuery(this);
	}
	public StatementWrapper getStatement() {
		return _statement;
	}
	
	public void setResultSet(ResultSetWrapper _resultSet) {
		this._resultSet = _resultSet;
	}
	public ResultSetWrapper getResultSet() {
		return _resultSet;
	}
	
	public static ManagedQuery prepare(ConnectionWrapper connection, Query query) {
		ManagedQuery mq = new ManagedQuery();

		mq.setStatement(((ConnectionImpl)connection).prepareQuery(query, true));
		
		return mq;
	}
	public static ManagedQuery prepare(ConnectionWrapper connection, String queryText, int skip, int take) {
		ManagedQuery mq = new ManagedQuery();

		mq.setStatement(((ConnectionImpl)connection).prepareQuery(queryText,skip, take, true));
		
		return mq;
	}
	public static ManagedQuery prepare(ConnectionWrapper connection, String queryText) {
		ManagedQuery mq = new ManagedQuery();

		// Uses 0 for both skip and take, the same call the paging overload makes when given those
		// values.
		mq.setStatement(((ConnectionImpl)connection).prepareQuery(queryText,0,0, true));
		
		return mq;
	}
	
	public ResultSetWrapper execute() {
		setResultSet(getStatement().executeQuery());
		return getResultSet();
	}
	public void close() {
        if (getResultSet() != null) {
		    getResultSet().close();
        }
		getStatement().close();
	}

	public Object finishInit() { return this; };
}
