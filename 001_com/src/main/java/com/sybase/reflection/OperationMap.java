/*
 * Indexes OperationMetaData by name in a private HashMap. initOperations sets the source list, and
 * finishInit copies each operation into the map under getName(), so operations sharing a name keep
 * only the last one. After that, every lookup, key listing and size reads the map alone. Changes
 * to the list are not mirrored until finishInit runs again.
 */
package com.sybase.reflection;

import com.sybase.collections.StringList;

import java.util.HashMap;

public class OperationMap
{
	protected OperationMetaDataList __operations;
	
	public OperationMap initOperations(OperationMetaDataList _operations) {
		setOperations(_operations);
		return this;
	}
	
	public OperationMetaDataList getOperations() {
		return __operations;
	}
	
	public void setOperations(OperationMetaDataList _operations) {
		__operations = _operations;
	}
	
	/**
	 * Requires initOperations first, because iterating a null list throws. Calling it again
	 * re-adds every operation over the existing entries without clearing removed ones.
	 */
	public OperationMap finishInit() {
		for (OperationMetaData o : getOperations()) {
			add(o.getName(), o);
		}
		return this;
	}
	
	private HashMap<String, OperationMetaData> _delegate = new HashMap<String, OperationMetaData>();
	
	public void add(String key, OperationMetaData value) {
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
	
	public boolean containsValue(OperationMetaData value) {
		return _delegate.containsValue(value);
	}
	
	public OperationMetaData item(String key) {
		return _delegate.get(key);
	}
	
	/**
	 * Returns a new StringList copy in HashMap iteration order, which is unspecified.
	 */
	public StringList keys() {
		StringList keys = new StringList(_delegate.size());
		keys.addAll(_delegate.keySet());
		return keys;
	}
	
	/**
	 * Returns a new list copy, so adding to it does not change the map.
	 */
	public OperationMetaDataList values() {
		OperationMetaDataList values = new OperationMetaDataList(_delegate.size());
		values.addAll(_delegate.values());
		return values;
	}
	
	public int size() {
		return _delegate.size();
	}
	
	/**
	 * Returns the backing map itself, so edits through it change this index.
	 */
	public HashMap<String, OperationMetaData> internalMap() {
		return _delegate;
	}
}
