/*
 * Exception for a class name that cannot be found, holding that name and an optional message
 * override. It is built with an error code (NO_SUCH_CLASS by default), named through initName, and
 * finished with finishInit. finishInit hands back a new exception whose message is the name.
 * ModelMetaData throws it from both getClass lookups.
 */
package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * <p>
 * NoSuchClassException- Class name is not found
 * 
 * @exception NoSuchClassException
 *                This exception is thrown when a particular class name is not
 *                found.
 */
public class NoSuchClassException extends BaseException {
	public static final int NO_SUCH_CLASS = 33000;
	public NoSuchClassException() {
		super(NO_SUCH_CLASS);
	}
	public NoSuchClassException(int errorCode) {
		super(errorCode);
	}
	public NoSuchClassException initName(String _name) {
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

	public NoSuchClassException initMessage(String _message) {
		setMessage(_message);
		return this;
	}
	protected String __message = "";

	/**
	 * An empty override defers to BaseException's message.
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
	 * Replaces any earlier message with the name. If the name is empty, the fallback base message
	 * is what gets copied. The returned instance has no cause.
	 */
	public NoSuchClassException finishInit() {
		setMessage(getName());
		NoSuchClassException result = new NoSuchClassException(getErrorCode(), getMessage(), null);
		result.setName(getName());
		result.setMessage(getMessage());
		return result;
	}

	public NoSuchClassException(String message, Throwable cause) {
		// The cause is cast to Exception, so it must be null or an Exception.
		super(NO_SUCH_CLASS, message, (Exception) cause);
	}

	public NoSuchClassException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, (Exception) cause);
	}
}
