/*
 * Typed list of ServiceMetaData built on GenericList, adding a chainable addThis, stack-style push
 * and pop, and slice, which copies a range into a new list.
 */
package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class ServiceMetaDataList extends GenericList<ServiceMetaData> {
  public ServiceMetaDataList finishInit() { return this; }

  public ServiceMetaDataList() { super(); }

  public ServiceMetaDataList(int capacity) { super(capacity); }

  public ServiceMetaData item(int index) { return super.get(index); }

  public ServiceMetaDataList addThis(ServiceMetaData item) {
    add(item);
    return this;
  }

  public ServiceMetaDataList slice(int start, int finish) {
    // The new list is presized to finish minus start; addSlice does the copying.
    ServiceMetaDataList items = new ServiceMetaDataList((finish - start));
    items.addSlice(this, start, finish);
    return items;
  }

  /**
   * Returns the size after adding: pushing onto a list of two items returns 3.
   */
  public int push(ServiceMetaData item) {
    add(item);
    return size();
  }

  /**
   * Removes and returns the last item; throws on an empty list.
   */
  public ServiceMetaData pop() { return remove(size()-1); }

}
