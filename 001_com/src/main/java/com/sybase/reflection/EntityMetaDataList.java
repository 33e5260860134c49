/*
 * A GenericList of EntityMetaData that adds index access, chainable add, slicing, and stack-style
 * push and pop at the tail.
 */
package com.sybase.reflection;

import com.sybase.collections.GenericList;

public class EntityMetaDataList
  extends GenericList<EntityMetaData>
{
  public EntityMetaDataList finishInit()
  {
    return this;
  }
  
  public EntityMetaDataList() {}
  
  public EntityMetaDataList(int capacity)
  {
    super(capacity);
  }
  
  public EntityMetaData item(int index) {
    return super.get(index);
  }
  
  public EntityMetaDataList addThis(EntityMetaData item) {
    add(item);
    return this;
  }
  
  /**
   * Presizes the new list at finish - start and fills it from this list through addSlice.
   */
  public EntityMetaDataList slice(int start, int finish) {
    EntityMetaDataList items = new EntityMetaDataList(finish - start);
    items.addSlice(this, start, finish);
    return items;
  }
  
  /**
   * Returns the size after the add, so pushing onto an empty list returns 1.
   */
  public int push(EntityMetaData item) {
    add(item);
    return size();
  }
  
  /**
   * Removes and returns the last item. An empty list throws.
   */
  public EntityMetaData pop() {
    return remove(size() - 1);
  }
}
