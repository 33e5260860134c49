/*
 * Maps string keys to whole EntityMetaDataList values through a private HashMap. Adding under a
 * key that is already present replaces the earlier list.
 */
package com.sybase.reflection;

import java.util.HashMap;

public class EntityListMap {
  private HashMap<String, EntityMetaDataList> _delegate = new HashMap();

  public void add(String key, EntityMetaDataList value) {
    this._delegate.put(key, value);
  }

  public void remove(String key) {
    this._delegate.remove(key);
  }

  public void clear() {
    this._delegate.clear();
  }

  public boolean containsKey(String key) {
    return this._delegate.containsKey(key);
  }

  public boolean containsValue(EntityMetaDataList value) {
    return this._delegate.containsValue(value);
  }

  /**
   * Returns null for an absent key, as HashMap.get does.
   */
  public EntityMetaDataList item(String key) {
    return this._delegate.get(key);
  }

  /**
   * Returns the live map itself, so changes made through it show up in this object.
   */
  public HashMap<String, EntityMetaDataList> internalMap() {
    return this._delegate;
  }
}
