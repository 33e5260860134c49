/*
 * Holds one BigDecimal as a DataValue. It starts at a shared zero constant, reports type code 11
 * and builds its text form through StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

import java.math.BigDecimal;

public class DecimalValue extends DataValue {

	private static final BigDecimal DECIMAL_ZERO = new BigDecimal("0");

	protected BigDecimal __value = DECIMAL_ZERO;

	public BigDecimal getValue() {
		return __value;
	}

	public void setValue(BigDecimal _value) {
		// Stores the reference as given, with no null check.
		__value = _value;
	}

	public int typeCode() {
		return 11;
	}

	@Override
	public String toString() {
		return StringUtil.toString_decimal(getValue());
	}

}
