package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;
import com.sybase.afx.util.ListUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Integer Arrays
	 * This list extends ArrayList.
	 */
    public class IntegerList extends ArrayList<BigInteger>
    {

    	/**
    	 * Create an empty list
    	 */
		public IntegerList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public IntegerList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Returns the BigInteger at an index in the array
		 * @param index Index to return
		 * @return Selected BigInteger entry
		 */
		public BigInteger item(int index) { 
			// Entries are BigInteger, which is unbounded, unlike IntList.
			return super.get(index); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public IntegerList addThis(BigInteger item) {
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
		public IntegerList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			IntegerList items = new IntegerList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(BigInteger item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public BigInteger pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		/**
		 * Each entry is converted by JsonValue.getInteger into a BigInteger. A null array gives a
		 * null list.
		 */
		public static IntegerList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			IntegerList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new IntegerList(size);
				for (Object o : jsonArray) {
					list.add(JsonValue.getInteger(o));
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; BigInteger entries are copied in order.
	     */
	    public static JsonArray toJSON(IntegerList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					BigInteger o = (BigInteger) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
