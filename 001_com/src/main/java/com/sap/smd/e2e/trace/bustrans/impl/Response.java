/*
 * Holds a server response's status code, serialized header block, body content and received-byte
 * count. Unlike Request, getHeaders returns the header text alone.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IResponse;

import java.util.Map;

public class Response implements IResponse{
	private String headers = "";
	private Map<String, String> headerMap;
	private String content = "";
	/**
	 * Reported as 200 until setResponseCode is called.
	 */
	private int responseCode = 200;
	private long bytesReceived;
	
	public int getResponseCode() {
		return this.responseCode;
	}
	
	public long getReceivedBytes() {
		return this.bytesReceived;
	}
	
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
		
	public void setReceivedBytes(long totalBytes) {
		this.bytesReceived = totalBytes;
	}
	 
	public String getHeaders() {
		return this.headers;
	}
	
	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setHeaders(Map<String, String> headersMap) {
		// A null map leaves the previous header text unchanged.
		if(headersMap != null) {
			this.headers = serializeHeaders(headersMap);
		}
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}
	
	private String serializeHeaders(Map<String, String> headers) {
		String returnValue = "";
		// Writes one "key: value\r\n" line per entry, in the map's own key iteration order.
		for (String key : headers.keySet()) {
			returnValue += (key + ": " + headers.get(key) + "\r\n");
		}
		return returnValue;
	}
	
}
