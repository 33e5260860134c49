/*
 * Data value holding a boolean that defaults to false, with type code 2 and a string form produced
 * by StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class BooleanValue extends DataValue {

    protected boolean __value = false;

    public boolean getValue() {
        return __value;
    }

    public void setValue(boolean _value) {
        __value = _value;
    }

    /**
     * Returns the constant 2 for every instance.
     */
    public int typeCode() {
        return 2;
    }

    @Override
    public String toString() {
        return StringUtil.toString_boolean(getValue());
    }

}
