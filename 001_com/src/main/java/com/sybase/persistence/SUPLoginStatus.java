package com.sybase.persistence;

/**
 * Status codes for a login; SUPOnlineLoginStatus starts at SUPLoginPending (2).
 */
public class SUPLoginStatus {

	/**
	 * int SUPLoginPending = 2
	 */
	public static final int SUPLoginPending = 2;
	
	/**
	 * int SUPLoginSuccess = 0
	 */
	public static final int SUPLoginSuccess = 0;
	
	/**
	 * int SUPLoginFailure = 1
	 */
	public static final int SUPLoginFailure = 1;

}
