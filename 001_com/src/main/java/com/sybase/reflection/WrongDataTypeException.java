package com.sybase.reflection;

import com.sybase.mobile.BaseException;

/**
 * A DataValue of one kind was read as another.
 */
public class WrongDataTypeException extends BaseException {

	/**
	 * The error code for reading a DataValue as the wrong kind.
	 */
	public static final int WRONG_DATA_TYPE = 37000;

	public WrongDataTypeException(int errorCode) {
		super(errorCode);
	}
}
