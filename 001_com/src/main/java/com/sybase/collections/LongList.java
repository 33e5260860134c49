package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Long Arrays
	 * This list extends ArrayList.
	 */
    public class LongList extends ArrayList<Long>
    {

    	/**
    	 * Create an empty list
    	 */
		public LongList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public LongList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes the primitive long; this overload is picked for primitive arguments.
		 */
		public void add(long item) {
			super.add(new Long(item));
		}
		
		/**
		 * Returns the Long value at an index in the array
		 * @param index Index to return
		 * @return Selected Long
		 */
		public long item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).longValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public LongList addThis(long item) {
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
		public LongList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			LongList items = new LongList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(long item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public long pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static LongList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			LongList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new LongList(size);
				for (Object o : jsonArray) {
					if (o == null) {
						// A literal null resolves to add(Long), so a null entry is stored and the
						// JSON positions are kept.
						list.add(null);
					}
					else {
						// Each non-null entry must be a NumberValue.
						list.add(((NumberValue) o).longValue());
					}
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; Long entries are copied in order.
	     */
	    public static JsonArray toJSON(LongList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Long o = (Long) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
