/*
 * Accessors for an HTTP response: status code, headers set either from a map or from a single
 * string, body content, and the count of received bytes.
 */
package com.sap.smd.e2e.trace.bustrans;

import java.util.Map;

public interface IResponse
{
	
    public int getResponseCode();

    public void setResponseCode( final int responseCode );

    public String getHeaders();

    public String getContent();

    public void setContent( final String content );

    public void setHeaders( final Map<String,String> headers );

    public void setHeaders( final String headers );

    public long getReceivedBytes();

    public void setReceivedBytes( final long receivedBytes );

	
	
}
