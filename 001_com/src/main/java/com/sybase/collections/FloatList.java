package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Float Arrays 
	 * This list extends ArrayList.
	 */
    public class FloatList extends ArrayList<Float>
    {

    	/**
    	 * Create an empty list
    	 */
		public FloatList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public FloatList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes the primitive float; this overload is picked for primitive arguments.
		 */
		public void add(float item) {
			super.add(new Float(item));
		}
		
		/**
		 * Returns the float value at an index in the array
		 * @param index Index to return
		 * @return Selected float
		 */
		public float item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).floatValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public FloatList addThis(float item) {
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
		public FloatList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			FloatList items = new FloatList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(float item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public float pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static FloatList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			FloatList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new FloatList(size);
				for (Object o : jsonArray) {
					if (o != null) {
						// The value is narrowed to float, so large or precise values lose digits.
						list.add(((NumberValue) o).floatValue());
					}
					else {
						// A literal null resolves to add(Float), so a null entry is stored and the
						// JSON positions are kept.
						list.add(null);
					}
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; Float entries are copied in order.
	     */
	    public static JsonArray toJSON(FloatList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Float o = (Float) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
