/*
 * Holds an outgoing request's first line (content), its serialized header block and its sent-byte
 * count, and gives them back as one text.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IRequest;

import java.util.Map;

public class Request implements IRequest{
	private String headers = "";
	private Map<String, String> headerMap;
	private String content = "";
	private long bytesSent;
	
	public long getSentBytes() {
		return this.bytesSent;
	}

	public void setSentBytes(long totalBytes) {
		this.bytesSent = totalBytes;
	}

	public String getHeaders() {
		// Puts the content first as the request line, e.g. "GET /a HTTP/1.1" with {Host=x} gives
		// "GET /a HTTP/1.1\r\nHost: x\r\n".
		return this.content + "\r\n" + this.headers;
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
		for (String key : headers.keySet()) {
			returnValue += (key + ": " + headers.get(key) + "\r\n");
		}
		return returnValue;
	}
}
