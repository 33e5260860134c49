/*
 * ArrayList of any element type with chaining add, index lookup and a range copy from another
 * list.
 */
package com.sybase.collections;

import java.util.ArrayList;

public class GenericList<T> extends ArrayList<T>
{
	public GenericList()
	{
		super();
	}
	
	public GenericList(int iCapacity)
	{
		super(iCapacity);
	}
	
	public GenericList<T> addThis(T item)
	{
		super.add(item);
		return this;
	}
	
	public T item(int index)
	{
		return(super.get(index));
	}
	
	protected void addSlice(ArrayList<T> from, int start, int finish) {

		int n = from.size();
		// Finish is exclusive and clamped to from's size: start 2, finish 9, size 5 copies indexes
		// 2 to 4.
		for (int i = start; i < n && i < finish; i++) {
			add(from.get(i));
		}
	}
	
}
