/*
 * Exception for a parameter name that cannot be found, keeping that name and a message override.
 * The usual sequence is construct, initName, then finishInit. finishInit returns a fresh exception
 * that carries the name both as its name and as its message.
 */
package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * <p>
 * NoSuchParameterException- Parameter name is not found
 * 
 * @exception NoSuchParameterException
 *                This exception is thrown when a particular parameter name is
 *                not found.
 */
public class NoSuchParameterException extends BaseException {
	public static final int NO_SUCH_PARAMETER = 35000;
	public NoSuchParameterException(int errorCode) {
		super(errorCode);
	}
	public NoSuchParameterException initName(String _name) {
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

	public NoSuchParameterException initMessage(String _message) {
		setMessage(_message);
		return this;
	}
	protected String __message = "";

	/**
	 * Returns the base message while the override is the empty string.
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
	 * Overwrites the message with the name. For an empty name, the base message is copied instead,
	 * and the result is created without a cause.
	 */
	public NoSuchParameterException finishInit() {
		setMessage(getName());
		NoSuchParameterException result = new NoSuchParameterException(getErrorCode(), getMessage(), null);
		result.setName(getName());
		result.setMessage(getMessage());
		return result;
	}

	/**
	 * Casting requires the cause to be null or an Exception.
	 */
	public NoSuchParameterException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, (Exception) cause);
	}
}
