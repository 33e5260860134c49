/*
 * Exception for an operation name that cannot be found, storing the name and a message override.
 * Construct it with an error code, call initName, then take the result of finishInit. finishInit
 * builds and returns a new exception whose message equals the name, leaving the builder instance
 * behind.
 */
package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * <p>
 * NoSuchOperationException - Operation name is not found
 * 
 * @exception NoSuchOperationException
 *                This exception is thrown when a particular operation name is
 *                not found.
 */
public class NoSuchOperationException extends BaseException {
	public static final int NO_SUCH_OPERATION = 34000;

	public NoSuchOperationException(int errorCode) {
		super(errorCode);
	}
	public NoSuchOperationException initName(String _name) {
		setName(_name);
		return this;
	}
	protected String __name = "";

	public String getName() {
		return this.__name;
	}

	public void setName(String _name) {
		this.__name = _name;
	}

	public NoSuchOperationException initMessage(String _message) {
		setMessage(_message);
		return this;
	}
	protected String __message = "";

	/**
	 * Uses the base message whenever the override is empty.
	 */
	public String getMessage() {
		if (this.__message.equals("")) {
			return super.getMessage();
		}
		return this.__message;
	}

	public void setMessage(String _message) {
		this.__message = _message;
	}

	/**
	 * Any initMessage text is overwritten by the name. An empty name makes getMessage fall back,
	 * and the copy inherits that fallback text with no cause.
	 */
	public NoSuchOperationException finishInit() {
		setMessage(getName());
		NoSuchOperationException result = new NoSuchOperationException(getErrorCode(), getMessage(), null);
		result.setName(getName());
		result.setMessage(getMessage());
		return result;
	}

	/**
	 * The cast means the cause must be null or an Exception.
	 */
	public NoSuchOperationException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, (Exception) cause);
	}

}
