package com.sybase.afx.json;

/**
 * Reading is openForRead, then read until a null or empty string, then close; isNull is checked
 * first and skips reading.
 */
public interface LargeStringObject {
	/**
	 * Start read LOB Object
	 */
	public void openForRead();
	
	/**
	 * Continuous read LOB Object by chars
	 * @param charsToRead read chars length
	 * @return String read
	 */
	public String read(int charsToRead);
	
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
