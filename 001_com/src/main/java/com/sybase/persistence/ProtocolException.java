package com.sybase.persistence;

import com.sybase.mobile.BaseException;

/**
 * This class extends BaseException directly, so it does not use PersistenceException's
 * cause-message override; its codes run from 22700 to 22709.
 */
public class ProtocolException extends BaseException {
	public static final int VERSION_INCOMPATIBLE = 22700;
	public static final int PACKAGE_NOT_DEPLOYED_OR_INCOMPATIBLE_VERSION = 22701;

	public static final int UNKNOWN_ERROR = 22709;

	/**
	 * Constructs a ProtocolException with error code.
	 * 
	 * @param errorCode
	 *            the specified error code.
	 */
	public ProtocolException(int errorCode) {
		super(errorCode);
	}

	public ProtocolException(int errorCode, String messageKey) {
		super(errorCode, messageKey);
	}

	/**
	 * Constructs a ProtocolException with error message key and parameter
	 * array.
	 * 
	 * @param messageKey
	 *            the specified messageKey.
	 * @param parameterArray
	 *            the specified message parameters.
	 */
	public ProtocolException(int errorCode, String messageKey,
			Object[] parameterArray) {
		super(errorCode, messageKey, parameterArray);
	}
	
	/**
	 * Constructs a ProtocolException with error message key and a throwable cause.
	 * 
	 * @param messageKey
	 *            the specified message key.
	 * @param cause
	 *            the specified throwable exception.
	 */
	public ProtocolException(int errorCode, String messageKey, Throwable cause) {
		// The cause is cast to Exception, so a cause that is not an Exception throws
		// ClassCastException.
		super(errorCode, messageKey, (Exception) cause);
	}

	/**
	 * Constructs a ProtocolException from an existing exception.
	 * 
	 * @param cause
	 *            the specified throwable exception.
	 */
	public ProtocolException(int errorCode, Throwable cause) {
		// The null key is cast to String to select the (int, String, Exception) base constructor.
		super(errorCode, (String) null, (Exception) cause);
	}
}
