package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

/**
 * Holds a primitive short, default 0; typeCode 7 identifies this value kind.
 */
public class ShortValue extends DataValue {

  /**
   * Starts at 0 until setValue is called, so a fresh instance reads as zero, never as unset.
   */
  protected short __value = 0;

  public short getValue() {
    return __value;
  }

  public void setValue(short _value) {
    __value = _value;
  }

  /**
   * Each value class has its own fixed code, for example 3 for StringValue and 15 for TimeValue.
   */
  public int typeCode() {
    return 7;
  }

  public String toString() {
    return StringUtil.toString_short(getValue());
  }
}
