package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Double Arrays 
	 * This list extends ArrayList.
	 */
    public class DoubleList extends ArrayList<Double>
    {

    	/**
    	 * Create an empty list
    	 */
		public DoubleList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public DoubleList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes the primitive double; this overload is picked for primitive arguments.
		 */
		public void add(double item) {
			super.add(new Double(item));
		}
		
		/**
		 * Returns the double value at an index in the array
		 * @param index Index to return
		 * @return Selected double
		 */
		public double item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).doubleValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public DoubleList addThis(double item) {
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
		public DoubleList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			DoubleList items = new DoubleList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(double item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public double pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static DoubleList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			DoubleList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new DoubleList(size);
				for (Object o : jsonArray) {
					if (o != null) {
						// Each non-null entry must be a NumberValue.
						list.add(((NumberValue) o).doubleValue());
					}
					else {
						// A literal null resolves to add(Double), so a null entry is stored and
						// the JSON positions are kept.
						list.add(null);
					}
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; Double entries are copied in order.
	     */
	    public static JsonArray toJSON(DoubleList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Double o = (Double) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
