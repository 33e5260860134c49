/*
 * Wraps a java.sql.Time for the reflection layer; getValue and setValue pass the object itself,
 * and toString formats it through StringUtil.toString_time.
 */
package com.sybase.reflection;

import com.sybase.afx.util.StringUtil;
import com.sybase.afx.util.TimeUtil;

import java.sql.Time;

/**
 * Time wrapper with type code 15, default 00:00:00.
 */
public class TimeValue extends DataValue {

  protected Time __value = TimeUtil.getTime(0, 0, 0);

  public Time getValue() {
    return __value;
  }

  public void setValue(Time _value) {
    __value = _value;
  }

  public int typeCode() {
    return 15;
  }

  public String toString() {
    return StringUtil.toString_time(getValue());
  }
}
