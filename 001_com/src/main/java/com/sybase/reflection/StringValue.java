/*
 * Keeps a String for the reflection layer; setValue stores its argument unchecked, and toString
 * formats through StringUtil.toString_string.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

/**
 * String wrapper with type code 3, default "".
 */
public class StringValue extends DataValue {

  protected String __value = "";

  public String getValue() {
    return __value;
  }

  public void setValue(String _value) {
    __value = _value;
  }

  public int typeCode() {
    return 3;
  }

  public String toString() {
    return StringUtil.toString_string(getValue());
  }
}
