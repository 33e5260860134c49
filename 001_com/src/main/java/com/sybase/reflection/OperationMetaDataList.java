/*
 * Typed list of OperationMetaData built on GenericList, adding a chainable addThis, stack-style
 * push and pop, and slice, which copies a range into a new list.
 */
package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class OperationMetaDataList extends GenericList<OperationMetaData> {
  public OperationMetaDataList finishInit() { return this; }

  public OperationMetaDataList() { super(); }

  public OperationMetaDataList(int capacity) { super(capacity); }

  public OperationMetaData item(int index) { return super.get(index); }

  public OperationMetaDataList addThis(OperationMetaData item) {
    add(item);
    return this;
  }

  public OperationMetaDataList slice(int start, int finish) {
    // The new list is presized to finish minus start; addSlice does the copying.
    OperationMetaDataList items = new OperationMetaDataList((finish - start));
    items.addSlice(this, start, finish);
    return items;
  }

  /**
   * Returns the size after adding: pushing onto a list of two items returns 3.
   */
  public int push(OperationMetaData item) {
    add(item);
    return size();
  }

  /**
   * Removes and returns the last item; throws on an empty list.
   */
  public OperationMetaData pop() { return remove(size()-1); }

}
