package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Int Arrays
	 */
    public class IntList extends ArrayList<Integer>
    {

    	/**
    	 * Create an empty list
    	 */
		public IntList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public IntList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes the primitive int; this overload is picked for primitive arguments.
		 */
		public void add(int item) {
			super.add(new Integer(item));
		}
		
		/**
		 * Returns the Integer value at an index in the array
		 * @param index Index to return
		 * @return Selected integer
		 */
		public int item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).intValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public IntList addThis(int item) {
			add(item);
			return this;
		}
		
		/**
		 * Slices the array, returning a new array, containing the entries between
		 * <i>start</i> and <i>finish</i>
		 * @param start Starting entry [zero-based]
		 * @param finish Ending entry [zero-based]
		 * @return New array, sliced from the original
		 */
		public IntList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			IntList items = new IntList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(int item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public int pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static IntList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			IntList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new IntList(size);
				for (Object o : jsonArray) {
					if (o == null) {
						// A literal null resolves to add(Integer), so a null entry is stored and
						// the JSON positions are kept.
						list.add(null);
					}
					else {
						// The value is narrowed to int, so values outside the int range do not
						// keep their value.
						list.add(((NumberValue) o).intValue());
					}
				}
			}

			return list;
		}
		
	    /**
	     * A null list gives null; Integer entries are copied in order.
	     */
	    public static JsonArray toJSON(IntList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Integer o = (Integer) it.next();
					json.add(o);
				}
			}
			return json;
	    }
	    
	    /**
	     * Removes by position, not by value; remove(Object) would look for a matching Integer
	     * instead.
	     */
	    public void removeItemAt(int index) {
	    	super.remove(index);
	    }
}
