/*
 * Holds a process-wide registry from type names to DataType objects, filled at class load with the
 * built-in scalar types. Each name comes in a plain form and a form ending in ?, identical except
 * that the ? form is nullable. Lookups go through item, keys and values return new lists built
 * from the map at call time, and internalMap hands out the live map itself.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;

import java.util.HashMap;

public class PrimitiveTypes {
  /**
   * Built eagerly in the static initializer; the _delegate field initializer runs in the
   * constructor, so the map exists before finishInit fills it.
   */
  private static PrimitiveTypes __instance = new PrimitiveTypes().finishInit();

  private HashMap<String, DataType> _delegate = new HashMap<>();

  public static PrimitiveTypes getInstance() { return __instance; }
  /**
   * Replaces the shared registry for every later getInstance caller; references obtained earlier
   * still point at the old one.
   */
  public static void setInstance(PrimitiveTypes _instance) { __instance = _instance; }

  /**
   * Registers the built-in types and returns this. Each add replaces any entry under the same key,
   * so calling it again swaps in fresh DataType objects without growing the map.
   */
  public PrimitiveTypes finishInit() {
    // The code set here is what ParameterMetaData.isValidValue switches on; code 2 requires a
    // Boolean value.
    add("boolean", 
      new DataType().
        initCode(2).
        initName("boolean").
        initNullable(false).
        finishInit());
    
    add("boolean?", 
      new DataType().
        initCode(2).
        initName("boolean?").
        initNullable(true).
        finishInit());
    
    add("string", 
      new DataType().
        initCode(3).
        initName("string").
        initNullable(false).
        finishInit());
    
    add("string?", 
      new DataType().
        initCode(3).
        initName("string?").
        initNullable(true).
        finishInit());
    
    add("binary", 
      new DataType().
        initCode(4).
        initName("binary").
        initNullable(false).
        finishInit());
    
    add("binary?", 
      new DataType().
        initCode(4).
        initName("binary?").
        initNullable(true).
        finishInit());
    
    // bigString and its ? form reuse code 3, so validation treats them exactly like string; only
    // the name differs.
    add("bigString", 
      new DataType().
        initCode(3).
        initName("bigString").
        initNullable(false).
        finishInit());
    
    add("bigString?", 
      new DataType().
        initCode(3).
        initName("bigString?").
        initNullable(true).
        finishInit());
    
    // bigBinary shares code 4 with binary and likewise expects a byte array.
    add("bigBinary", 
      new DataType().
        initCode(4).
        initName("bigBinary").
        initNullable(false).
        finishInit());
    
    add("bigBinary?", 
      new DataType().
        initCode(4).
        initName("bigBinary?").
        initNullable(true).
        finishInit());
    
    add("char", 
      new DataType().
        initCode(5).
        initName("char").
        initNullable(false).
        finishInit());
    
    add("char?", 
      new DataType().
        initCode(5).
        initName("char?").
        initNullable(true).
        finishInit());
    
    add("byte", 
      new DataType().
        initCode(6).
        initName("byte").
        initNullable(false).
        finishInit());
    
    add("byte?", 
      new DataType().
        initCode(6).
        initName("byte?").
        initNullable(true).
        finishInit());
    
    add("short", 
      new DataType().
        initCode(7).
        initName("short").
        initNullable(false).
        finishInit());
    
    add("short?", 
      new DataType().
        initCode(7).
        initName("short?").
        initNullable(true).
        finishInit());
    
    add("int", 
      new DataType().
        initCode(8).
        initName("int").
        initNullable(false).
        finishInit());
    
    add("int?", 
      new DataType().
        initCode(8).
        initName("int?").
        initNullable(true).
        finishInit());
    
    add("long", 
      new DataType().
        initCode(9).
        initName("long").
        initNullable(false).
        finishInit());
    
    add("long?", 
      new DataType().
        initCode(9).
        initName("long?").
        initNullable(true).
        finishInit());
    
    // integer is code 10, checked against BigInteger, unlike int at code 8, which wants an
    // Integer.
    add("integer", 
      new DataType().
        initCode(10).
        initName("integer").
        initNullable(false).
        finishInit());
    
    add("integer?", 
      new DataType().
        initCode(10).
        initName("integer?").
        initNullable(true).
        finishInit());
    
    add("decimal", 
      new DataType().
        initCode(11).
        initName("decimal").
        initNullable(false).
        finishInit());
    
    add("decimal?", 
      new DataType().
        initCode(11).
        initName("decimal?").
        initNullable(true).
        finishInit());
    
    add("float", 
      new DataType().
        initCode(12).
        initName("float").
        initNullable(false).
        finishInit());
    
    add("float?", 
      new DataType().
        initCode(12).
        initName("float?").
        initNullable(true).
        finishInit());
    
    add("double", 
      new DataType().
        initCode(13).
        initName("double").
        initNullable(false).
        finishInit());
    
    add("double?", 
      new DataType().
        initCode(13).
        initName("double?").
        initNullable(true).
        finishInit());
    
    add("date", 
      new DataType().
        initCode(14).
        initName("date").
        initNullable(false).
        finishInit());
    
    add("date?", 
      new DataType().
        initCode(14).
        initName("date?").
        initNullable(true).
        finishInit());
    
    add("time", 
      new DataType().
        initCode(15).
        initName("time").
        initNullable(false).
        finishInit());
    
    add("time?", 
      new DataType().
        initCode(15).
        initName("time?").
        initNullable(true).
        finishInit());
    
    // dateTime is code 16, which isValidValue matches against java.sql.Timestamp.
    add("dateTime", 
      new DataType().
        initCode(16).
        initName("dateTime").
        initNullable(false).
        finishInit());
    
    add("dateTime?", 
      new DataType().
        initCode(16).
        initName("dateTime?").
        initNullable(true).
        finishInit());
    
    return this;
  }

  /**
   * Uses HashMap put, so a second add under the same key overwrites the first.
   */
  public void add(String key, DataType value) { _delegate.put(key, value); }

  public void remove(String key) { _delegate.remove(key); }

  public void clear() { _delegate.clear(); }

  public boolean containsKey(String key) { return _delegate.containsKey(key); }

  public boolean containsValue(DataType value) { return _delegate.containsValue(value); }

  /**
   * Returns null for a name that was never registered; keys are case-sensitive, so Int finds
   * nothing.
   */
  public DataType item(String key) { return _delegate.get(key); }

  /**
   * Builds a fresh list on each call, in the map's iteration order, which HashMap leaves
   * unspecified; editing the list does not touch the registry.
   */
  public StringList keys() { 
    StringList keys = new StringList(_delegate.size());
    keys.addAll(_delegate.keySet());
    return keys;
  }

  public DataTypeList values() { 
    DataTypeList values = new DataTypeList(_delegate.size());
    values.addAll(_delegate.values());
    return values;
  }

  public int size() { return _delegate.size(); }

  /**
   * Exposes the backing map directly, so changes made through it alter this registry.
   */
  public HashMap<String, DataType> internalMap() { return _delegate; }

}
