/*
 * Pairs a throwable with a ResultStatus code; toString prints the code's name followed by the
 * throwable's message, so both a valid code and a non-null throwable are needed there.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

public class ErrorInfo {	
	
	private int status; 
	private Throwable exception; 
	
	public ErrorInfo(Throwable e, int status) {
		this.exception = e;
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public Throwable getException() {
		return exception;
	}
	
	public String toString() {
		return ResultStatus.toString(status)+" "+exception.getMessage();
	}
}
