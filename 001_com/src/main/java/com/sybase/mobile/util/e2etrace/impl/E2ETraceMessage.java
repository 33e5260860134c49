/*
 * Collects what is known about one traced request and its response: bodies, headers, byte counts,
 * first and last byte times, the response code and a passport. E2ETraceServiceImpl.addMessage then
 * copies these values into the trace controller. Headers can be given either as one full string or
 * one pair at a time. The header getters build the string from the added pairs only when no string
 * was set, writing each pair as a "name: value" line that ends in CRLF. The passport set by
 * createNewTraceMessage supplies the encoded passport and the hex transaction id; both getters
 * return null when no passport is set.
 */
package com.sybase.mobile.util.e2etrace.impl;

import com.sap.smd.e2e.trace.passport.IPassport;

import java.util.HashMap;
import java.util.Map;

/**
 * Class holds the request and response object
 *
 */
public class E2ETraceMessage {

    protected long _sentBytes = 0;
    protected long _recvBytes = 0;
    protected String requestContent;
    protected String responseContent;
    protected String requestHeaders;
    protected String responseHeaders;
    protected Map<String,String> requestHeaderMap;
    protected Map<String,String> responseHeaderMap;
    /**
     * Starts at 200, the HTTP OK status, until setResponseCode changes it.
     */
    protected int responseCode = 200;

    protected long firstByteSent;
    protected long lastByteSent;
    protected long firstByteRcvd;
    protected long lastByteRcvd;
    private IPassport passport;


    public long getFirstByteRcvd() {
        return firstByteRcvd;
    }

    public void setFirstByteRcvd(long firstByteRcvd) {
        this.firstByteRcvd = firstByteRcvd;
    }

    public long getFirstByteSent() {
        return firstByteSent;
    }

    public void setFirstByteSent(long firstByteSent) {
        this.firstByteSent = firstByteSent;
    }

    public long getLastByteRcvd() {
        return lastByteRcvd;
    }

    public void setLastByteRcvd(long lastByteRcvd) {
        this.lastByteRcvd = lastByteRcvd;
    }

    public long getLastByteSent() {
        return lastByteSent;
    }

    public void setLastByteSent(long lastByteSent) {
        this.lastByteSent = lastByteSent;
    }

    public long getRecBytes() {
        return _recvBytes;
    }

    public void setRecBytes(long bytes) {
        _recvBytes = bytes;
    }

    public long getSentBytes() {
        return _sentBytes;
    }

    public void setSentBytes(long bytes) {
        this._sentBytes = bytes;
    }

    /**
     * Measured from the first byte sent to the last byte received. For example, 1000 and 1250 give
     * 250, in whatever unit the caller recorded. Unset timestamps count as 0.
     */
    public long getDuration(){
        return lastByteRcvd - firstByteSent;
    }

    public void setRequest(String request){
        this.requestContent = request;
    }

    public void setResponse(String response){
        this.responseContent = response;
    }

    public String getRequest(){
        return this.requestContent;
    }

    public String getResponse() {
        return this.responseContent;
    }

    public void setRequestHeaders(String s) {
        this.requestHeaders = s;
    }

    /**
     * Adding a name a second time replaces its earlier value, because the pairs are kept in a
     * HashMap.
     */
    public void addRequestHeader(String name, String value) {
        this.getRequestHeaderMap().put(name, value);
    }

    public void setResponseHeaders(String headers) {
        this.responseHeaders=headers;
    }

    public void addResponseHeader(String name, String value) {
        this.getResponseHeaderMap().put(name, value);
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Once built, the string is stored in requestHeaders, so pairs added after the first call to
     * this getter are not included.
     */
    public String getRequestHeaders() {
        if (requestHeaders==null) {
            formRequestHeaderFromMap();
        }
        return requestHeaders;
    }

    public String getResponseHeaders() {
        if (responseHeaders==null) {
            formResponseHeaderFromMap();
        }
        return responseHeaders;
    }

    public String getPassport()
    {
    	if (null != passport)
    	{
    		return passport.getEncoded();
    	}
    	else
    	{
    		return null;
    	}
    }
    
    String getTransactionId(){
    	if (null != passport)
    	{
    		return passport.getTransactionId().getHex();
    	}
    	else
    	{
    		return null;
    	}
    }

    void setPassport(IPassport passport) {
        this.passport = passport;
    }
    
    /**
     * The map is created on the first add, so a message with no added pairs keeps it null.
     */
    private Map<String,String> getRequestHeaderMap() {
        if (requestHeaderMap==null) {
            requestHeaderMap=new HashMap<String, String>();
        }
        return requestHeaderMap;
    }

    private Map<String,String> getResponseHeaderMap() {
        if (responseHeaderMap==null) {
            responseHeaderMap=new HashMap<String, String>();
        }
        return responseHeaderMap;
    }

    /**
     * Starts from the empty string and appends one line per pair in HashMap iteration order, not
     * insertion order. For example, Host=a and Accept=b give "Host: a\r\nAccept: b\r\n", with the
     * two lines in either order. With no pairs the result is "" rather than null.
     */
    private void formRequestHeaderFromMap() {
        if (requestHeaders==null)
            requestHeaders="";
        if (requestHeaderMap != null) {
            if (requestHeaders!=null && !requestHeaders.equals(""))
                requestHeaders+="\r\n";
            for (String key:requestHeaderMap.keySet()) {
                requestHeaders += key + ": " + requestHeaderMap.get(key) + "\r\n";
            }
        }
    }

    /**
     * Same construction as the request side, applied to the response pairs.
     */
    private void formResponseHeaderFromMap() {
        if (responseHeaders==null)
            responseHeaders="";
        if (responseHeaderMap != null) {
            if (responseHeaders!=null && !responseHeaders.equals(""))
                responseHeaders += "\r\n";
            for (String name:responseHeaderMap.keySet()) {
                responseHeaders += name + ": " + responseHeaderMap.get(name) + "\r\n";
            }
        }
    }
}
