/*
 * Wraps one int as a DataValue. It starts at 0, reports type code 8 and gets its text form from
 * StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class IntValue
  extends DataValue
{
  protected int __value = 0;
  
  public int getValue()
  {
    return this.__value; }
  
  public void setValue(int _value) {
    this.__value = _value;
  }
  
  public int typeCode() {
    return 8;
  }
  
  public String toString() {
    return StringUtil.toString_int(getValue());
  }
}
