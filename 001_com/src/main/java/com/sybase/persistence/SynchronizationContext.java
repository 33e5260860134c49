package com.sybase.persistence;

/**
 * What {@link CallbackHandler#onSynchronize} is told about a synchronization: the caller's user
 * context and the status, 1 starting, 4 done, 5 failed (with its exception), 6 asynchronous
 * upload done, 7 asynchronous replay done, 8 server notification.
 */
public class SynchronizationContext {
	private Object __userContext;
	/**
	 * 0 until set, which is none of the listed statuses.
	 */
	private int __status;
	/**
	 * Set together with status 5.
	 */
	private Exception __exception;
	/**
	 * Stays 0 until a failure sets it.
	 */
	private int __errorCode;
	/**
	 * Null until a failure sets it.
	 */
	private String __errorMessage;

	public Object getUserContext() {
		return __userContext;
	}

	public void setUserContext(Object userContext) {
		__userContext = userContext;
	}

	public int getStatus() {
		return __status;
	}

	public void setStatus(int status) {
		__status = status;
	}

	public Exception getException() {
		return __exception;
	}

	public void setException(Exception exception) {
		__exception = exception;
	}

	public int getErrorCode() {
		return __errorCode;
	}

	public void setErrorCode(int errorCode) {
		__errorCode = errorCode;
	}

	public String getErrorMessage() {
		return __errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		__errorMessage = errorMessage;
	}
}
