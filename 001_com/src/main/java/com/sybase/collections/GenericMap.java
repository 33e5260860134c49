/*
 * Implements Map by forwarding every call to one private HashMap, with add and item as aliases for
 * put and get.
 */
package com.sybase.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

	public class GenericMap<K, V> implements Map<K, V>
	{
		/**
		 * Holds all entries; it is set in the constructor and never replaced, so no method sees it
		 * null.
		 */
		private HashMap<K, V> mDelegate;
		
		public GenericMap() {
			mDelegate = new HashMap<K, V>();
			
		}
		
		public void clear() {
			mDelegate.clear();
		}

		public boolean containsKey(Object key) {
			return mDelegate.containsKey(key);
		}

		public boolean containsValue(Object value) {
			return mDelegate.containsValue(value);
		}

		/**
		 * Returns the HashMap's own backed view, so removing through it changes this map.
		 */
		public Set<Map.Entry<K,V>> entrySet() {
			return mDelegate.entrySet();
		}

		public V get(Object key) {
			return mDelegate.get(key);
		}

		public boolean isEmpty() {
			return mDelegate.isEmpty();
		}

		public Set<K> keySet() {
			return mDelegate.keySet();
		}

		public V put(K key, V value) {
			return mDelegate.put(key, value);
		}

		public void putAll(Map<? extends K, ? extends V> map) {
			mDelegate.putAll(map);
		}

		public V remove(Object key) {
			return mDelegate.remove(key);
		}

		public int size() {
			return mDelegate.size();
		}

		public Collection<V> values() {
			return mDelegate.values();
		}
		
		/**
		 * Unlike put, this discards the previous value for the key.
		 */
		public void add(K key, V value)
		{
			mDelegate.put(key, value);
		}
		
		public V item(K key)
		{
			return(mDelegate.get(key));
		}
	}
