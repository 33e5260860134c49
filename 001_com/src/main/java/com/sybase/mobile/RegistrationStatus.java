package com.sybase.mobile;

/**
 * Registration status codes
 */
public class RegistrationStatus
{
	/**
	 * Registration failed 
	 */
	public static final int REGISTRATION_ERROR = 201;
	
	/**
	 * Registration in progress
	 */
	public static final int REGISTERING = 202;
	
	/**
	 * Registration successful
	 */
	public static final int REGISTERED = 203;
	
	/**
	 * De-registration request is submitted
	 */
	public static final int UNREGISTERING = 204;
	
	/**
	 * Unregistered
	 */
	public static final int UNREGISTERED= 205;
	
}
