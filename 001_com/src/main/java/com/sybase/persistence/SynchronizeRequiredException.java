package com.sybase.persistence;

/**
 * Thrown when an operation needs data that only a synchronization brings (code 23501).
 */
public class SynchronizeRequiredException extends PersistenceException {

	/**
	 * Both values go to PersistenceException unchanged; this class only sets the exception's type,
	 * so callers can catch this case apart from other persistence errors.
	 */
	public SynchronizeRequiredException(int errorCode, String messageKey) {
		super(errorCode, messageKey);
	}
}
