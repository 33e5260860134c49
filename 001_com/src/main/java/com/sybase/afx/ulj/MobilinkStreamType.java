package com.sybase.afx.ulj;

/**
 * This class defines the possible values for the SQL Anywhere MobiLink
 * server stream type.
 * 
 */
public final class MobilinkStreamType {
	
	/**
	 * Values are lowercase strings, used as the MobiLink stream type.
	 */
	public static final String HTTPS = "https";
	public static final String HTTP = "http";
	
	// Disable the default constructor.
	private MobilinkStreamType() {
	}

}
