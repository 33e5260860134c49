/*
 * Unchecked error that carries a numeric error code and passes a message, format parameters or a
 * wrapped cause to BaseException.
 */
package com.sybase.mobile;

public class ApplicationRuntimeException extends BaseException{

	public ApplicationRuntimeException(int nErrorCode, String sMessage) {
		super(nErrorCode, sMessage);
	}
	
	public ApplicationRuntimeException(int nErrorCode, String sMessage, Object[] oParameters) {
		super(nErrorCode, sMessage, oParameters);
	}
	
	/**
	 * Uses the cause's message as its own, so ex must not be null.
	 */
	public ApplicationRuntimeException(int nErrorCode, Exception ex) {
		super(nErrorCode, ex.getMessage(), ex);
	}
	
	public ApplicationRuntimeException(int nErrorCode, String sMessage, Exception ex) {
		super(nErrorCode, sMessage, ex);
	}
}
