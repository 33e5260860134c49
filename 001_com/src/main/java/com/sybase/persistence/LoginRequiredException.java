package com.sybase.persistence;

/**
 * Thrown when an operation needs a user name and none is set (code 22000).
 */
public class LoginRequiredException extends PersistenceException {

	/**
	 * The caller gives the code, 22000 for a missing user name.
	 */
	public LoginRequiredException(int errorCode) {
		super(errorCode);
	}
}
