package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * <p>
 * NullDataValueException - Null data value is set for some parameter
 * 
 * @exception NullDataValueException
 *                This exception is thrown when the value of the parameter is
 *                null.
 */
public class NullDataValueException extends BaseException {

	/**
	 * Error code 36000 for a null data value; this type holds only an error code.
	 */
	public static final int NULL_DATA_VALUE = 36000;
	
	public NullDataValueException(int errorCode) {
		super(errorCode);
	}
}
