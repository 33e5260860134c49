/*
 * Wraps a HashMap from string keys to string values behind add, item and remove calls, and returns
 * keys and values as new StringList copies.
 */
package com.sybase.collections;

public class StringProperties
{
	private java.util.HashMap<String,String> _delegate = new java.util.HashMap<String,String>();
	public StringProperties()
	{
		_delegate = new java.util.HashMap<String,String>();
	}
	/**
	 * Returns the same instance so construction can be chained; it changes nothing.
	 */
	public StringProperties finishInit()
	{
		return this;
	}
	/**
	 * put replaces any value already stored under the key.
	 */
	public void add(String key, String value)
	{
		_delegate.put(key,value);
	}
	public void remove(String key)
	{
		_delegate.remove(key);
	}
	public void clear()
	{
		_delegate.clear();
	}
	public boolean containsKey(String key)
	{
		return _delegate.containsKey(key);
	}
	public boolean containsValue(String value)
	{
		return _delegate.containsValue(value);
	}
	public String item(String key)
	{
		return _delegate.get(key);
	}
	/**
	 * The copy follows HashMap iteration order, which is not insertion order, and later changes to
	 * the map do not affect it.
	 */
	public StringList keys()
	{
		StringList keyList = new StringList(_delegate.size());
		keyList.addAll(_delegate.keySet());
		return keyList;
	}
	public StringList values()
	{
		StringList valueList = new StringList(_delegate.size());
		valueList.addAll(_delegate.values());
		return valueList;
	}
	public int size()
	{
		return _delegate.size();
	}
	/**
	 * Hands out the live map, so changes made through it show up in every other method here.
	 */
	public java.util.HashMap<String,String> internalMap()
	{
		return _delegate;
	}
}
