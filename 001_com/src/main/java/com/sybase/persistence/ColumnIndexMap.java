/*
 * Wraps a HashMap from column expressions to column indices, used by simple queries; add replaces
 * any index already stored under the same key.
 */
package com.sybase.persistence;

import com.sybase.collections.NullableIntList;
import com.sybase.collections.StringList;

import java.util.HashMap;

/**
 * Maps "alias.attribute" expressions (keys) to column indices (values).
 * It is used in simple queries.
 */
public class ColumnIndexMap
{
	private HashMap<String,Integer> _delegate = new HashMap<String,Integer>();



	/**
	 * Does no work and returns this, so it can end a construction chain.
	 */
	public ColumnIndexMap finishInit() {

		return this;
	}	

	public void add(String key, Integer value) {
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

	public boolean containsValue(Integer value) {
		return _delegate.containsValue(value);
	}

	/**
	 * Returns null when the key is absent, as HashMap.get does.
	 */
	public Integer item(String key) {
		return _delegate.get(key);
	}

	/**
	 * Builds a fresh list on each call, in the map's unspecified iteration order.
	 */
	public StringList keys() {
		StringList $keys_1 = new StringList(_delegate.size());
		$keys_1.addAll(_delegate.keySet());
		return $keys_1;
	}

	public NullableIntList values() {
		NullableIntList $values_1 = new NullableIntList( _delegate.size() );
		$values_1.addAll(_delegate.values());
		return $values_1;
	}

	public int size() {
		return _delegate.size();
	}

	/**
	 * Returns the live backing map, so changes made through it show up in this object.
	 */
	public HashMap<String,Integer> internalMap() {
		return _delegate;
	}
}
