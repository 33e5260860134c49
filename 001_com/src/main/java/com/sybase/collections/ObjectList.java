package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;

/**
 * List of arbitrary objects with array-style helpers; item, push and pop mirror get, add and remove.
 */
public class ObjectList extends ArrayList<Object> {
    public ObjectList() {}

    public ObjectList(int initialCapacity) {
		super(initialCapacity);
    }
	
	public Object item(int index) {
		return super.get(index);
	}
	
	public ObjectList addThis(Object item) {
		add(item);
		return this;
	}
	
	/**
	 * Returns a new list, so later changes to either list do not affect the other. finish - start
	 * must not be negative or the constructor throws.
	 */
	public ObjectList slice(int start, int finish) {
		ObjectList items = new ObjectList(finish - start);
		ListUtil.addSlice(items, this, start, finish);
		return items;
	}
	
	public int push(Object item) {
		add(item);
		return size();
	}
	
	/**
	 * Removes and returns the last element; an empty list throws.
	 */
	public Object pop() {
		return remove(size() - 1);
	}

	/**
	 * A null argument yields null rather than an empty list; a non-JsonArray argument throws
	 * ClassCastException.
	 */
	static public ObjectList fromJSON(Object array) {
		JsonArray a = (JsonArray)array;
		if (a == null)
			return null;
		else {
			ObjectList list = new ObjectList(a.size());
			for (Object element : a)
				list.add(element);
			return list;
		}
	}

	static public JsonArray toJSON(ObjectList list) {
		if (list == null)
			return null;
		else {
			JsonArray a = new JsonArray(list.size());
			for (Object element : list)
				a.add(element);
			return a;
		}
	}
}
