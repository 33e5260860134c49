/*
 * Exception for an attribute name that cannot be found, carrying that name and an optional message
 * override. Callers construct it with an error code, set the name with initName, then call
 * finishInit. finishInit returns a different exception whose message is the name, not the instance
 * it was called on.
 */
package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * <p>
 * NoSuchAttributeException- Attribute name is not found
 * 
 * @exception NoSuchAttributeException
 *                This exception is thrown when a particular attribute name is
 *                not found.
 */
public class NoSuchAttributeException extends BaseException {
	public static final int NO_SUCH_ATTRIBUTE = 32000;
	public NoSuchAttributeException(int errorCode) {
		super(errorCode);
	}
	public NoSuchAttributeException initName(String _name) {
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

	public NoSuchAttributeException initMessage(String _message) {
		setMessage(_message);
		return this;
	}
	protected String __message = "";

	/**
	 * An empty override falls back to BaseException's message.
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
	 * The name overwrites any initMessage value. With an empty name, getMessage falls back to the
	 * base message, and that is what the new exception receives. The copy passes no cause to the
	 * base constructor.
	 */
	public NoSuchAttributeException finishInit() {
		setMessage(getName());
		NoSuchAttributeException result = new NoSuchAttributeException(getErrorCode(), getMessage(), null);
		result.setName(getName());
		result.setMessage(getMessage());
		return result;
	}

	public NoSuchAttributeException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
