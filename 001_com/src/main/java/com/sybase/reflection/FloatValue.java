/*
 * Wraps one float as a DataValue. It starts at 0.0F, reports type code 12 and gets its text form
 * from StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class FloatValue
  extends DataValue
{
  protected float __value = 0.0F;
  
  public float getValue()
  {
    return this.__value; }
  
  public void setValue(float _value) {
    this.__value = _value;
  }
  
  public int typeCode() {
    return 12;
  }
  
  public String toString() {
    return StringUtil.toString_float(getValue());
  }
}
