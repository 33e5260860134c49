package com.sap.smd.e2e.trace.passport;

/**
 * Passport Field of type GUID
 *
 */
public interface IGuid {

	/**
	 * Raw GUID bytes; getHex returns the same value as a hex string.
	 */
	public byte[] getBytes();

	public String getHex();

}
