/*
 * Carries a JSON-RPC error's code, message, content and cause in its own fields, with init methods
 * that set a value and return the exception so calls can be chained before finishInit, which
 * returns it unchanged.
 */
package com.sybase.afx.json;

import com.sybase.afx.ApplicationException;
import com.sybase.collections.StringList;

public class JsonRpcException
   extends ApplicationException
{
    private Throwable __cause;
    private int __errorCode;
    /**
     * Starts empty rather than null, so isError reports true until the message is explicitly set
     * to null.
     */
    private String __errorMessage = "";
    private Object __errorContent;

    @Override
    public JsonRpcException initCause( Throwable _cause )
    {
        setCause( _cause );
        return this;
    }

    @Override
    public Throwable getCause()
    {
        // Reads only __cause, the field that initCause and setCause write.
        return __cause;
    }

    public void setCause( Throwable _cause )
    {
        __cause = _cause;
    }

    public JsonRpcException initErrorCode( int _errorCode )
    {
        setErrorCode( _errorCode );
        return this;
    }

    public int getErrorCode()
    {
        return __errorCode;
    }

    public void setErrorCode( int _errorCode )
    {
        __errorCode = _errorCode;
    }

    public JsonRpcException initErrorMessage( String _errorMessage )
    {
        setErrorMessage( _errorMessage );
        return this;
    }

    public String getErrorMessage()
    {
        return __errorMessage;
    }

    public void setErrorMessage( String _errorMessage )
    {
        __errorMessage = _errorMessage;
    }

    public JsonRpcException initErrorContent( Object _errorContent )
    {
        setErrorContent( _errorContent );
        return this;
    }

    public Object getErrorContent()
    {
        return __errorContent;
    }

    public void setErrorContent( Object _errorContent )
    {
        __errorContent = _errorContent;
    }

    public boolean isError()
    {
        // Only a null message counts as no error; an empty message still counts as one.
        return getErrorMessage() != null;
    }

    @Override
    public String toString()
    {
        if( isError() )
        {
            // A message of "timeout" gives "JSON RPC Error: timeout".
            return new StringList( 2 ).addThis( "JSON RPC Error: " ).addThis( getErrorMessage() ).concat();
        }
        return "JSON RPC Exception";
    }

    public JsonRpcException finishInit()
    {
        return this;
    }

}
