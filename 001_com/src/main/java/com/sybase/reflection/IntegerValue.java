/*
 * Wraps a BigInteger as a DataValue. It starts at a shared zero constant, reports type code 10 and
 * gets its text form from StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

import java.math.BigInteger;

public class IntegerValue extends DataValue {
	private static final BigInteger INTEGER_ZERO = new BigInteger("0");

	protected BigInteger __value = INTEGER_ZERO;

	public BigInteger getValue() {
		return this.__value;
	}

	/**
	 * Stores the reference as given, with no null check.
	 */
	public void setValue(BigInteger _value) {
		this.__value = _value;
	}

	public int typeCode() {
		return 10;
	}

	public String toString() {
		return StringUtil.toString_integer(getValue());
	}
}
