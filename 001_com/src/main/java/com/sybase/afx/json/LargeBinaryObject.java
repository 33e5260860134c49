package com.sybase.afx.json;

/**
 * Reading is openForRead, then read until a null or empty array, then close; isNull is checked
 * first and skips reading.
 */
public interface LargeBinaryObject {
	/**
	 * Start read LOB Object
	 */
	public void openForRead();
	
	/**
	 * Continuous read LOB Object by bytes
	 * @param bytesToRead read bytes length
	 * @return bytes read
	 */
	public byte[] read(int bytesToRead);
	
	/**
	 * Finish read LOB Object
	 */
	public void close();
	
	/**
	 * Check if the current LOB Object is empty
	 * @return true if LOB is empty
	 */
	public boolean isNull();
}
