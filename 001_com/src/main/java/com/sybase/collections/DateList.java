package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;
import com.sybase.afx.util.ListUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Date Arrays
	 * This list extends ArrayList.
	 */
    public class DateList extends ArrayList<Date>
    {

    	/**
    	 * Create an empty list
    	 */
		public DateList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public DateList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Returns the Date at an index in the array
		 * @param index Index to return
		 * @return Selected Date entry
		 */
		public Date item(int index) { 
			// Entries are java.sql.Date, not java.util.Date.
			return super.get(index); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public DateList addThis(Date item) {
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
		public DateList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			DateList items = new DateList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(Date item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public Date pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		/**
		 * Each entry is handed to JsonValue.getDate, which handles null entries and the text
		 * format. A null array gives a null list.
		 */
		public static DateList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			DateList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new DateList(size);
				for (Object o : jsonArray) {
					list.add(JsonValue.getDate(o));
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; each java.sql.Date is added to the JsonArray as is, and any
	     * formatting is left to it.
	     */
	    public static JsonArray toJSON(DateList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Date o = (Date) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
