/*
 * Holds short values as boxed Short elements, with array-style helpers and conversion to and from
 * JsonArray. fromJSON narrows each NumberValue to short and keeps JSON nulls as null elements,
 * while toJSON copies the boxed values across unchanged.
 */
package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;

public class ShortList extends ArrayList<Short> {
    public ShortList() {}

    public ShortList(int initialCapacity) {
		super(initialCapacity);
    }
	
	/**
	 * Boxes the primitive so the call reaches ArrayList.add; a literal null cannot match this
	 * overload and goes to the inherited add(Short) instead, as fromJSON relies on.
	 */
	public void add(short item) {
		super.add(new Short(item));
	}
	
	public short item(int index) {
		return super.get(index).shortValue();
	}
	
	public ShortList addThis(short item) {
		add(item);
		return this;
	}
	
	/**
	 * finish - start is only the initial capacity; a finish below start makes it negative, and the
	 * ArrayList constructor then throws IllegalArgumentException.
	 */
	public ShortList slice(int start, int finish) {
		ShortList items = new ShortList(finish - start);
		ListUtil.addSlice(items, this, start, finish);
		return items;
	}
	
	public int push(short item) {
		add(item);
		return size();
	}
	
	/**
	 * Removes and returns the last element; an empty list throws.
	 */
	public short pop() {
		return remove(size() - 1);
	}

	static public ShortList fromJSON(Object array) {
		JsonArray a = (JsonArray)array;
		if (a == null)
			return null;
		else {
			ShortList list = new ShortList(a.size());
			for (Object element : a)
				if (element == null)
					list.add(null);
				else
					list.add(((NumberValue)element).shortValue());
			return list;
		}
	}

	static public JsonArray toJSON(ShortList list) {
		if (list == null)
			return null;
		else {
			JsonArray a = new JsonArray(list.size());
			for (Short element : list)
				a.add(element);
			return a;
		}
	}
}
