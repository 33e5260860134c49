package com.sybase.persistence;

/**
 * ObjectNotFoundException is a special {@link PersistenceException} that is
 * thrown if object is not existing or getting null value.
 */
public class ObjectNotFoundException extends PersistenceException {
	/**
	 * Codes in this class run upward from this base, so VALUE_IS_NULL is 22401 and
	 * LOGIN_CREDENTIAL_NOT_FOUND is 22405; a new code takes the next free offset.
	 */
	public static final int OBJECT_NOT_FOUND = 22400;

	/**
	 * Each code is the base plus a fixed offset, so changing the base moves every code below it
	 * together.
	 */
	public static final int VALUE_IS_NULL = (OBJECT_NOT_FOUND + 1);

	public static final int CONNECTION_PROFILE_NOT_FOUND = (OBJECT_NOT_FOUND + 2);

	public static final int CERTIFICATE_NOT_FOUND = (OBJECT_NOT_FOUND + 3);

	public static final int STORE_NOT_FOUND = (OBJECT_NOT_FOUND + 4);
	
	public static final int LOGIN_CREDENTIAL_NOT_FOUND = (OBJECT_NOT_FOUND + 5);

	/**
	 * Constructs an ObjectNotFoundException with error code.
	 * 
	 * @param errorCode
	 *            the specified error code.
	 */
	public ObjectNotFoundException(int errorCode) {
		// Every constructor passes its arguments straight to PersistenceException, so message
		// lookup and cause handling are decided there.
		super(errorCode);
	}

	/**
	 * Constructs an ObjectNotFoundException with error message key.
	 * 
	 * @param messageKey
	 *            the specified message key.
	 */
	public ObjectNotFoundException(int errorCode, String messageKey) {
		super(errorCode, messageKey);
	}

	/**
	 * Constructs an ObjectNotFoundException with error message key and
	 * arguments.
	 * 
	 * @param messageKey
	 *            the specified message key.
	 * @param arguments
	 *            the specified argument array.
	 */
	public ObjectNotFoundException(int errorCode, String messageKey, Object[] arguments) {
		super(errorCode, messageKey, arguments);
	}

	/**
	 * Constructs an ObjectNotFoundException with error message key and a throwable cause.
	 * 
	 * @param messageKey
	 *            the specified message key.
	 * @param cause
	 *            the specified throwable exception.
	 */
	public ObjectNotFoundException(int errorCode, String messageKey, Throwable cause) {
		// With a cause, the message may come from the cause only when the code equals
		// PersistenceException.EXCEPTION_CAUSE, and none of this class's codes do.
		super(errorCode, messageKey, cause);
	}

	/**
	 * Constructs an ObjectNotFoundException from an existing exception.
	 * 
	 * @param cause
	 *            the specified throwable exception.
	 */
	public ObjectNotFoundException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
