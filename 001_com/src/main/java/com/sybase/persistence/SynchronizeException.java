package com.sybase.persistence;

import com.sybase.mobile.framework.ExceptionMessageService;
import com.sybase.mobile.framework.ServiceRegistry;

/**
 * This SynchronizeException represents the exceptions thrown by the synchronize
 * operation and all of the subscription-related operations.
 * 
 */
public class SynchronizeException extends PersistenceException {
	/**
	 * This field hides PersistenceException.EXCEPTION_CAUSE; unqualified uses in this class mean
	 * 23300, and the inherited check against 21012 still runs in super.getMessage.
	 */
	public static final int EXCEPTION_CAUSE = 23300;

	/**
	 * The composite primary key exceeds the length limit.
	 */
	public static final int PK_LENGTH_EXCEED_LIMIT = EXCEPTION_CAUSE + 1;
	public static final int ENTITY_METADATA_IS_NULL = EXCEPTION_CAUSE + 2;
	public static final int UPLOAD_ONLY_BE_TRUE = EXCEPTION_CAUSE + 3;
	public static final int KEY_NOT_STRING = EXCEPTION_CAUSE + 4;
	public static final int CANNOT_CONNECT_SUP_SERVER = EXCEPTION_CAUSE + 5;
	public static final int SUSPEND_FAILURE_AFTER_BULKDOWNLOAD = EXCEPTION_CAUSE + 6;
	/**
	 * Codes run from the base, so this one is 23300 + 7 = 23307.
	 */
	public static final int SUBSCRIBE_TIMEOUT = EXCEPTION_CAUSE + 7;

	/**
	 * Constructs a SynchronizeException with error code.
	 * 
	 * @param errorCode
	 *            the specified error code.
	 */
	public SynchronizeException(int errorCode) {
		super(errorCode);
	}
	
	/**
	 * Constructs a SynchronizeException with error message key.
	 * 
	 * @param messageKey
	 *            the specified message key.
	 */
	public SynchronizeException(int errorCode, String messageKey) {
		super(errorCode, messageKey);
	}
	
	/**
	 * Constructs a SynchronizeException with error message key and a throwable cause.
	 * 
	 * @param messageKey
	 *            the specified message key.
	 * @param cause
	 *            the specified throwable exception.
	 */
	public SynchronizeException(int errorCode, String messageKey, Throwable cause) {
		// This passes through PersistenceException, which casts the cause to Exception; a cause
		// that is not an Exception throws ClassCastException.
		super(errorCode, messageKey, cause);
	}
	
	/**
	 * Constructs a SynchronizeException from an existing exception.
	 * 
	 * @param cause
	 *            the specified throwable exception.
	 */
	public SynchronizeException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Gets the message of this exception; for an EXCEPTION_CAUSE error with a
	 * message service present, the message of the cause is returned instead.
	 * 
	 * @return the message of exception
	 */

	public String getMessage() {
		// The inherited getMessage already replaces the text when the code is 21012, so this
		// override adds the same replacement for 23300.
		String msg = super.getMessage();

		final ExceptionMessageService ms = ServiceRegistry
				.getInstance().getExceptionMessageService();
		// The code is compared with this class's base, 23300, explicitly qualified to avoid
		// confusion with the inherited field.
		if (ms != null
				&& this.getErrorCode() == SynchronizeException.EXCEPTION_CAUSE) {
			Throwable ex = this.getCause();
			if (ex != null) {
				msg = ex.getMessage();
			}
		}

		return msg;
	}

	/**
	 * Gets the localized message of this exception; for an EXCEPTION_CAUSE
	 * error with a message service present, the message of the cause is
	 * returned instead.
	 * 
	 * @return the message of exception
	 */
	public String getLocalizedMessage(String localName) {
		// The locale affects only the base lookup; the substituted cause message is not localized.
		String msg = super.getLocalizedMessage(localName);

		final ExceptionMessageService ms = ServiceRegistry
				.getInstance().getExceptionMessageService();
		if (ms != null
				&& this.getErrorCode() == SynchronizeException.EXCEPTION_CAUSE) {
			Throwable ex = this.getCause();
			if (ex != null) {
				msg = ex.getMessage();
			}
		}

		return msg;
	}
}
