package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * <p>
 * InvalidDataTypeException- The data type is invalid
 * 
 * @exception InvalidDataTypeException
 *                This exception indicates that the data type is invalid
 */
public class InvalidDataTypeException extends BaseException {
	/**
	 * Error code 31000 for an invalid data type. Sibling exceptions use 32000 to 36000.
	 */
	public static final int INVALID_DATA_TYPE = 31000;

	public InvalidDataTypeException(int errorCode) {
		super(errorCode);
	}

	public InvalidDataTypeException finishInit() {
		return this;
	}
}
