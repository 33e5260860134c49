package com.sybase.persistence;

import com.sybase.mobile.BaseException;

/**
 * Exceptions raised by the client.
 * 
 */
public class SUPClientException extends BaseException {

	/**
	 * File not found on client.
	 * 
	 * 23100
	 */
	final static public int FILE_NOT_FOUND = 23100;
	/**
	 * No connection found on client.
	 * 
	 * 23101
	 */
	final static public int NO_CONNECTION_FOUND = 23101;
	/**
	 * Push configuration not initialized.
	 * 
	 * 23102
	 */
	final static public int PUSHCONFIGURATION_NOT_INITIALIZED = 23102;
	/**
	 * Device id is not initialized.
	 * 
	 * 23103
	 */
	final static public int DEVICEID_NOT_INITIALIZED = 23103;
	/**
	 * Sync profile is not initialized.
	 * 
	 * 23104
	 */
	final static public int SYNC_PROFILE_NOT_INITIALIZED = 23104;
	/**
	 * Invalid stream type.
	 * 
	 * 23105
	 */
	final static public int INVALID_STREAM_TYPE = 23105;

	/**
	 * Create SUPClientException with errorCode.
	 * 
	 * @param errorCode
	 */
	public SUPClientException(int errorCode) {
		super(errorCode);
	}

	/**
	 * Create SUPClientException with errorCode and message.
	 * 
	 * @param errorCode
	 * @param parameter
	 */
	public SUPClientException(int errorCode, String parameter) {
		// The second argument is passed to the base exception as its message parameter.
		super(errorCode, parameter);
	}
}
