/*
 * Data value holding one char that defaults to the null character, with type code 5 and a string
 * form from StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class CharValue extends DataValue {

    protected char __value = '\0';

    public char getValue() {
        return __value;
    }

    public void setValue(char _value) {
        __value = _value;
    }

    /**
     * Returns the constant 5 for every instance.
     */
    public int typeCode() {
        return 5;
    }

    @Override
    public String toString() {
        return StringUtil.toString_char(getValue());
    }

}
