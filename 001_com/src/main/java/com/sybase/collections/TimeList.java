/*
 * Holds java.sql.Time values with array-style helpers and conversion to and from JsonArray.
 * fromJSON turns each element into a Time through JsonValue.getTime, while toJSON adds the Time
 * objects themselves to the new array.
 */
package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;

public class TimeList extends ArrayList<java.sql.Time> {
    public TimeList() {}

    public TimeList(int initialCapacity) {
		super(initialCapacity);
    }
	
	public java.sql.Time item(int index) {
		return super.get(index);
	}
	
	public TimeList addThis(java.sql.Time item) {
		add(item);
		return this;
	}
	
	/**
	 * finish - start is only the initial capacity; a finish below start makes it negative, and the
	 * ArrayList constructor then throws IllegalArgumentException.
	 */
	public TimeList slice(int start, int finish) {
		TimeList items = new TimeList(finish - start);
		ListUtil.addSlice(items, this, start, finish);
		return items;
	}
	
	public int push(java.sql.Time item) {
		add(item);
		return size();
	}
	
	/**
	 * Removes and returns the last element; an empty list throws.
	 */
	public java.sql.Time pop() {
		return remove(size() - 1);
	}

	static public TimeList fromJSON(Object array) {
		JsonArray a = (JsonArray)array;
		if (a == null)
			return null;
		else {
			TimeList list = new TimeList(a.size());
			for (Object element : a)
				list.add(JsonValue.getTime(element));
			return list;
		}
	}

	static public JsonArray toJSON(TimeList list) {
		if (list == null)
			return null;
		else {
			JsonArray a = new JsonArray(list.size());
			for (java.sql.Time element : list)
				a.add(element);
			return a;
		}
	}
}
