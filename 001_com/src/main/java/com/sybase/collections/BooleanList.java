package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Boolean Arrays
	 * This list extends ArrayList.
	 */
    public class BooleanList extends ArrayList<Boolean>
    {

    	/**
    	 * Create an empty list
    	 */
		public BooleanList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public BooleanList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes a primitive so the item is stored as a Boolean; this overload is picked over
		 * add(Boolean) for primitive arguments.
		 */
		public void add(boolean item) {
			super.add(new Boolean(item));
		}
		
		/**
		 * Returns the boolean value at an index in the array
		 * @param index Index to return
		 * @return Selected boolean
		 */
		public boolean item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).booleanValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public BooleanList addThis(boolean item) {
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
		public BooleanList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			BooleanList items = new BooleanList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(boolean item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public boolean pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		/**
		 * Unlike the numeric lists there is no null branch: the cast lets a JSON null through, so
		 * add(Boolean) stores it, and a non-Boolean entry fails the cast.
		 */
		public static BooleanList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			BooleanList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new BooleanList(size);
				for (Object o : jsonArray) {
					list.add((Boolean) o);
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; otherwise each Boolean is copied in order.
	     */
	    public static JsonArray toJSON(BooleanList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Boolean o = (Boolean) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
