package com.sap.smd.e2e.trace.bustrans;

import java.util.Map;

/**
 * Provides access to certain attributes of an HTTP request.
 */
public interface IRequest
{
	
    public String getHeaders();

    public String getContent();

    public void setContent( final String content );

    public void setHeaders( final Map<String,String> headers );

    public void setHeaders( final String headers );

    public long getSentBytes();

    public void setSentBytes( final long sentBytes );
}
