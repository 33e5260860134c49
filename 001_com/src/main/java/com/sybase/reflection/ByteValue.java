/*
 * Data value holding a single byte that defaults to zero, with type code 6 and a string form from
 * StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class ByteValue extends DataValue {

    protected byte __value = (byte) 0;

    public byte getValue() {
        return __value;
    }

    public void setValue(byte _value) {
        __value = _value;
    }

    /**
     * Returns the constant 6 for every instance.
     */
    public int typeCode() {
        return 6;
    }

    @Override
    public String toString() {
        return StringUtil.toString_byte(getValue());
    }

}
