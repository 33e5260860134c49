/*
 * Indexes EntityMetaData objects by name in a private HashMap. Callers set the source list with
 * initClasses and then call finishInit, which copies each entity into the map under getName();
 * keys, values, item and size then read only the map. The list and the map are separate, so later
 * edits to either are not mirrored in the other until finishInit runs again.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;

import java.util.HashMap;

public class EntityMap
{
	protected EntityMetaDataList __classes;
	
	public EntityMap initClasses(EntityMetaDataList _classes) {
		setClasses(_classes);
		return this;
	}
	
	public EntityMetaDataList getClasses() {
		return __classes;
	}
	
	public void setClasses(EntityMetaDataList _classes) {
		__classes = _classes;
	}
	
	/**
	 * Needs initClasses first, because iterating a null list throws. If two entities share a name,
	 * the later one overwrites the earlier one in the map.
	 */
	public EntityMap finishInit() {
		for (EntityMetaData c : getClasses()) {
			add(c.getName(), c);
		}
		return this;
	}
	
	private HashMap<String, EntityMetaData> _delegate = new HashMap<String, EntityMetaData>();
	
	public void add(String key, EntityMetaData value) {
		_delegate.put(key, value);
	}
	
	public void remove(String key) {
		_delegate.remove(key);
	}
	
	public void clear() {
		_delegate.clear();
	}
	
	public boolean containsKey(String key) {
		return _delegate.containsKey(key);
	}
	
	public boolean containsValue(EntityMetaData value) {
		return _delegate.containsValue(value);
	}
	
	public EntityMetaData item(String key) {
		return _delegate.get(key);
	}
	
	/**
	 * Copies the keys into a new StringList in HashMap iteration order, which is unspecified.
	 */
	public StringList keys() {
		StringList keys = new StringList(_delegate.size());
		keys.addAll(_delegate.keySet());
		return keys;
	}
	
	public EntityMetaDataList values() {
		EntityMetaDataList values = new EntityMetaDataList(_delegate.size());
		values.addAll(_delegate.values());
		return values;
	}
	
	public int size() {
		return _delegate.size();
	}
	
	/**
	 * Exposes the backing map directly, so edits through it change this index.
	 */
	public HashMap<String, EntityMetaData> internalMap() {
		return _delegate;
	}
}
