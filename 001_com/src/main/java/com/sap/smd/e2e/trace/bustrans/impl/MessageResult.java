/*
 * Holds the measured data for one request/response exchange inside a transaction step: timestamps,
 * byte counts, status, response code, headers and a hex GUID. Almost every member simply stores or
 * returns a value. The step that owns the message is linked back through setStepResult. isOk and
 * getAdditionalInfo read the stored status and the exceptions list to give a verdict and a text
 * summary of the exchange.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IMessageResult;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.Iterator;
import java.util.List;

public class MessageResult implements IMessageResult {
	/**
	 * Stays -1 until setIndex is called.
	 */
	protected int _index = -1;
	/**
	 * Holds the GUID as hex text; setDsrGuid overwrites it with getHex() of the given id.
	 */
	protected String _dsrGuid = "00000000000000000000000000000000";
	/**
	 * Back-reference to the step that owns this message, set by
	 * TransactionStepResult.addMessageResult.
	 */
	protected TransactionStepResult stepResult = null;
	protected String name;
	protected String _requestLine = null;
	protected String _requestHeader = null;
	protected String _responseHeader = null;
	/**
	 * A ResultStatus code; 0 is RESULT_UNDEFINED, so isOk stays false until the status is set to
	 * RESULT_OK.
	 */
	protected int _status = 0;
	protected int responseCode = 0;
	
	/**
	 * Read by getAdditionalInfo, which casts every element to ErrorInfo; when null, no exception
	 * text is written.
	 */
	protected List exceptions;
	
	protected String url;	
	
	/**
	 * Stored as given, not derived from the byte timestamps; TraceController passes
	 * lastByteReceived - firstByteSent, e.g. 1500 - 1200 = 300.
	 */
	protected long duration;
	protected long firstByteSent;
	protected long lastByteSent;
	protected long firstByteRcvd; 
	protected long lastByteRcvd;
	
	/**
	 * TransactionStepResult.addMessageResult adds these counts into the step's sent and received
	 * totals.
	 */
	protected long _sentBytes = 0;
	protected long _recvBytes = 0;
	
	/** 
	 * Get the time the first byte was received. 
	 * @return the time the first byte arrived
	 */ 
	public long getFirstByteRcvd() {
		return firstByteRcvd;
	}
	
	public void setFirstByteRcvd(long time) {
		this.firstByteRcvd = time;
	}
	
	/** 
	 * Get the time the first byte was sent. 
	 * @return the time the first byte was sent
	 */ 
	public long getFirstByteSent() {
		return firstByteSent;
	}
	
	public void setFirstByteSent(long time) {
		firstByteSent = time;
	}
	
	/** 
	 * Get the time the last byte was received. 
	 * @return the time the last byte arrived
	 */ 	
	public long getLastByteRcvd() {
		return lastByteRcvd;
	}
	
	public void setLastByteRcvd(long time) {
		lastByteRcvd = time;
	}
		
	/** 
	 * Gets the time the last byte was sent.
	 * @return the time the last byte was sent
	 */ 
	public long getLastByteSent() {
		return lastByteSent;
	}
	
	public void setLastByteSent(long time) {
		lastByteSent = time;
	}


    /**
     * @return int
     */
    public int getResponseCode() {
        return responseCode;
    }
    public void setResponseCode(int code) {
        responseCode = code;
    }
    /**
     * @return always null
     */
    public String getResponseFileName() {
        return null;
    }
    /**
     * @return HTTP reponse header
     */
    public String getResponseHeader() {
        return _responseHeader;
    }
    public void setResponseHeader(String header) {
        this._responseHeader = header;
    }
    
    protected long startAll = 0;
    public long getStartAll() {
        return startAll;
    }
    
    void addException(Throwable ex, int status) {
        //TODO implement this
    }
    
    List getExceptions() {
    	return exceptions;
    }
    /**
     * @return true if everything was ok, false if there were errors / exceptions
     */
    public boolean isOk() {
        // Only RESULT_OK counts as ok; the default RESULT_UNDEFINED and every error code give
        // false.
        return getStatus() == ResultStatus.RESULT_OK;
    }
    
    public int getStatus() {
    	return _status;
    }
    
    public void setStatus(int _status) {
    	this._status = _status;
    }
    
    public void setDsrGuid(IGuid dsrGuid) {
        // Stores only the hex text, so dsrGuid must be non-null; the IGuid object itself is not
        // kept.
        _dsrGuid = dsrGuid.getHex();
    }
    
    
    public String getDsrGuid() {
        return _dsrGuid;
    }
    
    public long getDuration() {
        return duration;
    }
    
    public void setDuration(long diffAll) {
        this.duration = diffAll;
    }
    
    public void setStartAll(long startAll) {
        this.startAll = startAll;
    }
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return _index;
    }
    public String getResponseBody() {
        return null;
    }
    
    public TransactionStepResult getStepResult() {
        return stepResult;
    }
    /**
     * Package-private so that only the owning step, when it adds this message, sets the
     * back-reference.
     */
    void setStepResult(TransactionStepResult stepResult) {
        this.stepResult = stepResult;
    }
    
    public void setIndex(int i) {
        _index = i;
    }
    
    public String getRequestLine() {
        return _requestLine;
    }
    
    public void setRequestLine(String reqLine){
    	this._requestLine = reqLine;
    }
    public void setRequestHeader(String reqHeader){
    	this._requestHeader = reqHeader;
    }

	public String getRequestHeader() {
		return this._requestHeader;
	}

	public String getProtocolForBusTransXml() {
		return "http";
	}

	public String getAdditionalInfo() {
		StringBuffer additionalInfo = new StringBuffer();
		
		// Writes the numeric code, not its name. With status 4 and two ErrorInfo entries, one of
		// which has a null exception, the result is "ResultStatus:4\r\nException:msg;;", because
		// the separator is appended even when there is no message.
		additionalInfo.append("ResultStatus:"+getStatus());
		
		if(!isOk() && getExceptions()!=null) {
			additionalInfo.append("\r\nException:");
			for(Iterator iterator = getExceptions().iterator(); iterator.hasNext();) {
				ErrorInfo ei = (ErrorInfo)iterator.next();
				if(ei.getException() != null) {
					additionalInfo.append(ei.getException().getMessage());
				}
				additionalInfo.append(";");
			}
		}
		
		return additionalInfo.toString();
	}

	public long getRecBytes() {
		return this._recvBytes;
	}

	public long getSentBytes() {
		return this._sentBytes;
	}

	public void setSentBytes(long _sentBytes) {
		this._sentBytes = _sentBytes;
	}
	
	public void setRecvBytes(long _recvBytes) {
		this._recvBytes = _recvBytes;
	}

}
