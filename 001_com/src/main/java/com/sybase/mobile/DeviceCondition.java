package com.sybase.mobile;

/**
 * @unsupported
 * Condition property of the device page.
 */
public class DeviceCondition {
	
	/**
	 * @unsupported
	 * The status of low memory.
	 */
	public static final int STORAGE_SPACE_LOW = 303;

	/**
	 * @unsupported
	 * <p> 
	 * The status of low memory avoidance.
	 */
	public static final int STORAGE_SPACE_RECOVERED = 304;
}
