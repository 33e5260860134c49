/*
 * Data value holding a byte array, with type code 4 and a string form produced by StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class BinaryValue extends DataValue {

    /**
     * Starts as an empty array, not null. setValue keeps the given array reference without copying
     * it.
     */
    protected byte[] __value = new byte[0];

    public byte[] getValue() {
        return __value;
    }

    public void setValue(byte[] _value) {
        __value = _value;
    }

    public int typeCode() {
        return 4;
    }

    @Override
    public String toString() {
        return StringUtil.toString_binary(getValue());
    }

}
