/*
 * Holds one java.sql.Date as a DataValue, starting from DateUtil.getDate(2000, 1, 1) until
 * setValue overwrites it, even with null. Type code 14 is the code DataValue.parse maps to this
 * class.
 */
package com.sybase.reflection;

import com.sybase.afx.util.DateUtil;
import com.sybase.afx.util.StringUtil;

import java.sql.Date;

public class DateValue extends DataValue {

  //*** Instance Fields

  protected Date __value;

  //*** Constructor

  public DateValue() {
    __value = DateUtil.getDate(2000, 1, 1);
  }

  //*** Typed Property Interface

  public Date getValue() {
    return __value;
  }

  public void setValue(Date _value) {
    __value = _value;
  }

  //*** typeCode() Interface

  public int typeCode() {
    return 14;
  }

  //*** Internal String Representation

  public String toString() {
    return StringUtil.toString_date(getValue());
  }

}
