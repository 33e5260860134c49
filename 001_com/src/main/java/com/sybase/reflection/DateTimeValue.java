/*
 * Holds one Timestamp as a DataValue, starting from a default built with the fixed arguments 2000,
 * 1, 1, 0, 0, 0 until setValue replaces it, even with null. Type code 16 is the code
 * DataValue.parse maps to this class.
 */
package com.sybase.reflection;

import com.sybase.afx.util.DateTimeUtil;
import com.sybase.afx.util.StringUtil;

import java.sql.Timestamp;

public class DateTimeValue extends DataValue {

  //*** Instance Fields

  protected Timestamp __value;

  //*** Constructor

  public DateTimeValue() {
    __value = DateTimeUtil.getDateTime(2000, 1, 1, 0, 0, 0);
  }

  //*** Typed Property Interface

  public Timestamp getValue() {
    return __value;
  }

  public void setValue(Timestamp _value) {
    __value = _value;
  }

  //*** typeCode() Interface

  public int typeCode() {
    return 16;
  }

  //*** Internal String Representation

  public String toString() {
    return StringUtil.toString_dateTime(getValue());
  }

}
