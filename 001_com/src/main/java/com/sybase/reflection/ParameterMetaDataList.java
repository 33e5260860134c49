/*
 * Typed list of ParameterMetaData built on GenericList, adding a chainable addThis, stack-style
 * push and pop, and slice, which copies a range into a new list.
 */
package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class ParameterMetaDataList extends GenericList<ParameterMetaData> {
  public ParameterMetaDataList finishInit() { return this; }

  public ParameterMetaDataList() { super(); }

  public ParameterMetaDataList(int capacity) { super(capacity); }

  public ParameterMetaData item(int index) { return super.get(index); }

  public ParameterMetaDataList addThis(ParameterMetaData item) {
    add(item);
    return this;
  }

  public ParameterMetaDataList slice(int start, int finish) {
    // The new list is presized to finish minus start; addSlice does the copying.
    ParameterMetaDataList items = new ParameterMetaDataList((finish - start));
    items.addSlice(this, start, finish);
    return items;
  }

  /**
   * Returns the size after adding: pushing onto a list of two items returns 3.
   */
  public int push(ParameterMetaData item) {
    add(item);
    return size();
  }

  /**
   * Removes and returns the last item; throws on an empty list.
   */
  public ParameterMetaData pop() { return remove(size()-1); }

}
