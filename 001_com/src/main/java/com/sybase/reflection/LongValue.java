/*
 * Wraps one long as a DataValue. It starts at 0L, reports type code 9 and gets its text form from
 * StringUtil.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;

public class LongValue
  extends DataValue
{
  protected long __value = 0L;
  
  public long getValue()
  {
    return this.__value; }
  
  public void setValue(long _value) {
    this.__value = _value;
  }
  
  public int typeCode() {
    return 9;
  }
  
  public String toString() {
    return StringUtil.toString_long(getValue());
  }
}
