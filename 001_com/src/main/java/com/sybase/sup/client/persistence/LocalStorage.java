/*
 * Stores named string values in the co_localstorage table, one row per name. find and
 * createVariable return Variable handles whose setVarValue writes the new value straight back
 * through updateVariable. Each database call takes the write connection and releases it in
 * finally, even when the statement fails.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.ulj.ResultUtil;
import com.sybase.afx.ulj.StatementUtil;
import com.sybase.persistence.ConnectionWrapper;
import com.sybase.persistence.ManagedStatement;
import com.sybase.persistence.ResultSetWrapper;
import com.sybase.persistence.StatementWrapper;

public class LocalStorage
{
    /**
     * Handle on one stored value, created only by find or createVariable, so its name always comes
     * from a lookup or an insert.
     */
    public class Variable
    {
        private Variable(String name, String value)
        {
            _varName = name;
            _varValue = value;
        }
        public String getVarName()
        {
            return _varName;
        }
        public String getVarValue()
        {
            return _varValue;
        }
        public void setVarValue(String value)
        {
            // The new value is kept in the handle before the update runs, so the handle shows it
            // even if the write fails.
            _varValue = value;
            updateVariable(this);
        }
        private String _varValue;
        private String _varName;
    }

	/**
	 * var_name is the primary key, so a name appears in at most one row; names hold up to 32
	 * characters and values up to 128.
	 */
	public static final String CREATE_TABLE = "create table  \"co_localstorage\" ( "
			+ "\"var_value\" varchar(128) null , \"var_name\" varchar(32) null , primary key(\"var_name\"), synchronize off)";

    private DatabaseDelegate _dbDelegate;
    public LocalStorage(DatabaseDelegate delegate)
    {
    	_dbDelegate = delegate;
    }
    
    public Variable find(String name)
    {
        ConnectionWrapper conn = _dbDelegate.acquireDBWriteConnection();
        ResultSetWrapper rs = null;
        try
        {
            Variable var = null;
            String sql = "select \"var_value\" from co_localstorage where \"var_name\"=?";
            ManagedStatement ms = ManagedStatement.prepare(conn,sql);
            StatementWrapper ps = ms.getStatement();
            StatementUtil.setString(conn, ps, "varName", 1, name);
            rs = ps.executeQuery();
            if (ResultUtil.next(rs))
            {
            	String value = ResultUtil.getString(rs, "varValue", 1);
                    var = new Variable(name, value);
                
            }
            ms.close();
            return var;
        }finally
        {
        	_dbDelegate.releaseDBConnection();
        }
    }

    public Variable createVariable(String name, String value)
    {
        ConnectionWrapper conn = _dbDelegate.acquireDBWriteConnection();
        try
        {
            String sql = "insert co_localstorage (\"var_value\",\"var_name\") values (?,?)";
            ManagedStatement ms = ManagedStatement.prepare(conn,sql);
            StatementWrapper ps = ms.getStatement();
            StatementUtil.setString(conn, ps, "varValue", 1, value);
            StatementUtil.setString(conn, ps, "varName", 2, name);
            ms.execute();
            ms.close();
        }finally
        {
        	_dbDelegate.releaseDBConnection();
        }
        Variable var = new Variable(name, value);
        return var;
    }
    private void updateVariable(Variable var)
    {
        ConnectionWrapper conn = _dbDelegate.acquireDBWriteConnection();
        try
        {
            String sql = "update co_localstorage set \"var_value\"=? where \"var_name\"=?";
            ManagedStatement ms = ManagedStatement.prepare(conn,sql);
            StatementWrapper ps = ms.getStatement();

            StatementUtil.setString(conn, ps,"varValue",1, var.getVarValue());
            StatementUtil.setString(conn, ps,"varName",2,var.getVarName());
            ms.execute();
            ms.close();
        }finally
        {
        	_dbDelegate.releaseDBConnection();
        }
    }
}
