/*
 * Lists DataValue holders using GenericList; finishInit returns the same list for chaining, and
 * item(index) delegates to get.
 */
package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class DataValueList extends GenericList<DataValue> {

  public DataValueList() {
  }

  public DataValueList(int capacity) {
    super(capacity);
  }

  public DataValueList finishInit() {
      return this;
  }

  @Override
  public DataValue item(int index) {
      return super.get(index);
  }

}
