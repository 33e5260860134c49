/*
 * Indexes service metadata by name: initClasses supplies the list, and finishInit copies each
 * entry into a HashMap keyed by getName for lookup through item.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;

import java.util.HashMap;
import java.util.Iterator;

public class ServiceMap {
  protected ServiceMetaDataList __classes;

  /**
   * Filled only by finishInit or add; setting the classes list later does not update it.
   */
  private HashMap<String, ServiceMetaData> _delegate = new HashMap<>();

  public ServiceMap initClasses(ServiceMetaDataList _classes) {
    setClasses(_classes);
    return this;
  }

  public ServiceMetaDataList getClasses() { return __classes; }

  public void setClasses(ServiceMetaDataList _classes) { __classes = _classes; }

  /**
   * initClasses must run first, since a null list throws here. Services that share a name leave
   * only the last one in the map.
   */
  public ServiceMap finishInit() {
    for (Iterator iterator = getClasses().iterator(); iterator.hasNext();) {
      ServiceMetaData c = (ServiceMetaData)(iterator.next());
      add(c.getName(), c);
    }
    
    return this;
  }

  public void add(String key, ServiceMetaData value) { _delegate.put(key, value); }

  public void remove(String key) { _delegate.remove(key); }

  public void clear() { _delegate.clear(); }

  public boolean containsKey(String key) { return _delegate.containsKey(key); }

  public boolean containsValue(ServiceMetaData value) { return _delegate.containsValue(value); }

  /**
   * Returns null for an unknown name.
   */
  public ServiceMetaData item(String key) { return _delegate.get(key); }

  public StringList keys() { 
    StringList keys = new StringList(_delegate.size());
    keys.addAll(_delegate.keySet());
    return keys;
  }

  public ServiceMetaDataList values() { 
    ServiceMetaDataList values = new ServiceMetaDataList(_delegate.size());
    values.addAll(_delegate.values());
    return values;
  }

  public int size() { return _delegate.size(); }

  public HashMap<String, ServiceMetaData> internalMap() { return _delegate; }

}
