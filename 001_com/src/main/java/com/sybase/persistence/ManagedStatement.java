/*
 * Holds SQL text together with the statement prepared from it. prepare records the SQL, then has
 * the connection, cast to ConnectionImpl, prepare it. execute and close forward to that statement,
 * so one must have been set first.
 */
package com.sybase.persistence;

import com.sybase.afx.ulj.ConnectionImpl;

public class ManagedStatement {

	protected StatementWrapper statement = null;
	protected String sql;

	public static ManagedStatement prepare(ConnectionWrapper connection, String sql) {
		ManagedStatement ms = new ManagedStatement();
		ms.setSql(sql);
		ms.setStatement(((ConnectionImpl)connection).prepareStatement(sql));
		return ms;
	}

	public void close() {
		this.getStatement().close();
	}
	
	public void execute() {
		this.getStatement().execute();
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
	public void setStatement(StatementWrapper _statement) {
		this.statement = _statement;
	}
	public StatementWrapper getStatement() {
		return statement;
	}
}
