/*
 * Wraps one double as a DataValue. It starts at 0.0, reports type code 13 and gets its text form
 * from StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class DoubleValue extends DataValue {

	protected double __value = 0.0;

	public double getValue() {
		return __value;
	}

	public void setValue(double _value) {
		__value = _value;
	}

	public int typeCode() {
		return 13;
	}

	@Override
	public String toString() {
		return StringUtil.toString_double(getValue());
	}

}
