package com.sybase.persistence;

/**
 * A user name and password to log in with.
 */
public class LoginCredentials {
	private String __userName;
	private String __password;

	/**
	 * Nothing is checked: a null name or password is stored as given, and neither changes
	 * afterwards.
	 */
	public LoginCredentials(String userName, String password) {
		__userName = userName;
		__password = password;
	}

	public String getUserName() {
		return __userName;
	}

	public String getPassword() {
		return __password;
	}
}
