/*
 * Local transaction bound to one `ConnectionImpl`, using a reference count so nested begins share
 * a single UltraLite transaction. The count starts at 1, and `incrementRefCount` adds one per
 * nesting level. Each `commit` or `rollback` decrements it, and only the call that brings it to
 * zero clears the connection's current transaction and commits or rolls back the database. On a
 * `ULjException`, the cached connection for the data source is reset to null and code 21012 is
 * raised.
 */
package com.sybase.afx.ulj;

import com.ianywhere.ultralitejni12.ULjException;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceImpl;
import com.sybase.persistence.ConnectionProfile;
import com.sybase.persistence.LocalTransaction;
import com.sybase.persistence.PersistenceException;

/**
 * 本地事务实现类。 对应 UltraLite Connection 的事务
 *
 */
public class TransactionImpl extends LocalTransaction
{
    private ConnectionImpl _cw;  // 事务独占的连接

    /**
     * Number of outstanding begins. Zero means the transaction has ended, and any further
     * decrement throws.
     */
    private int refCount = 1; // 事务起始时置为1

    public TransactionImpl(ConnectionImpl dbConn)
    {
        _cw = dbConn;
    }

    @Override
    public void commit()
    {
    	String intervalName = null;    	
        try
        {
            if (SqlTrace.getEnabled(getConnectionProfile()))
            	SqlTrace.log(getConnectionProfile(), "commit transaction");

            // Returning here still runs the finally block, so `releaseConnection` is called on
            // every commit, including nested ones that do no work.
            if (!decRefCount()) 
                return;

            if (PerformanceAgentServiceImpl.isEnabled)
            {
            	intervalName = "Transaction.commit()";
            	PerformanceAgentServiceImpl.getInstance().startInterval(intervalName,
            			PerformanceAgentServiceImpl.Transaction);        		
            }
         
            // The connection's current transaction is cleared before the database commit, so it is
            // cleared even if the commit fails.
            _cw.myTran = null;
            _cw.dbConn.commit();
        }
        catch (ULjException ex)
        {
            /* 连接置为NULL */
            ConnectionUtil.setConnection(_cw.dsInfo, (ConnectionImpl) null);
            throw new PersistenceException(21012,
                    ex.getMessage(),
                    ex);
        }
        finally
        {
            if (_cw != null)
                _cw.releaseConnection();
            
            // The interval is stopped only if it was started, which requires reaching the
            // outermost commit with performance tracking enabled.
            if (PerformanceAgentServiceImpl.isEnabled &&
            		intervalName != null)
        	{
        		PerformanceAgentServiceImpl.getInstance().stopInterval(intervalName);
        	}
        }
    }

    @Override
    public void rollback()
    {
        try
        {
            if (SqlTrace.getEnabled(getConnectionProfile()))
            	SqlTrace.log(getConnectionProfile(), "rollback transaction");

            if (!decRefCount()) 
                return;

            _cw.myTran = null;
            _cw.dbConn.rollback();
        }
        catch (ULjException ex)
        {
            /* 连接置为NULL */
            ConnectionUtil.setConnection(_cw.dsInfo, (ConnectionImpl) null);
            throw new PersistenceException(
                    21012,
                    ex.getMessage(),
                    ex);
        }
        finally
        {
            if (_cw != null)
                _cw.releaseConnection();
        }
    }

    @Override
    public void endTransaction(boolean bCommit)
    {
        // Both paths share the same reference counting, so a nested `endTransaction` only
        // decrements the count.
        if (bCommit)
            commit();
        else
            rollback();
    }

    /*
     * the return value indicates whether this trans really take effect
     */
    private boolean decRefCount()
    {
        // Trace with nesting: a count of 2 becomes 1 and returns false; 1 becomes 0 and returns
        // true; 0 becomes -1 and throws 21039. The count keeps falling, so every later call also
        // throws.
        if (--refCount > 0) 
        {
            return false;
        }
        else if (refCount < 0) 
        {
            throw new PersistenceException(21039, "transaction already committed or rollbacked");
        }
        else
        {
            return true;
        }
    }

    protected void incrementRefCount()
    {
        refCount++;
    }
    
    /**
     * @exclude
     */    
    protected int getRefCount()
    {
        return refCount;
    }

    public ConnectionProfile getConnectionProfile()
    {
        if (_cw != null) {
            return _cw.getConnectionProfile();
        }
        else {
            return null;
        }
    }
}
