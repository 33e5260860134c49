package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Decimal Arrays
	 * This list extends ArrayList.
	 */
    public class DecimalList extends ArrayList<BigDecimal>
    {

    	/**
    	 * Create an empty list
    	 */
		public DecimalList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public DecimalList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Returns the BigDecimal at an index in the array
		 * @param index Index to return
		 * @return Selected BigDecimal entry
		 */
		public BigDecimal item(int index) { 
			return super.get(index); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public DecimalList addThis(BigDecimal item) {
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
		public DecimalList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			DecimalList items = new DecimalList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(BigDecimal item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public BigDecimal pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static DecimalList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			DecimalList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new DecimalList(size);
				for (Object o : jsonArray) {
					if (o != null) {
						// Taken from the number's text, so 0.1 stays exactly 0.1.
						list.add(new BigDecimal(((NumberValue) o).toString()));
					}
					else {
						// A JSON null becomes a null entry, so the list keeps the same length and
						// positions as the array.
						list.add(null);
					}
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; BigDecimal entries are copied in order.
	     */
	    public static JsonArray toJSON(DecimalList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					BigDecimal o = (BigDecimal) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
