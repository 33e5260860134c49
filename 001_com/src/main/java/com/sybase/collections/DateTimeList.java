package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.JsonValue;
import com.sybase.afx.util.ListUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for DateTime Arrays
	 * This list extends ArrayList.
	 */
    public class DateTimeList extends ArrayList<Timestamp>
    {

    	/**
    	 * Create an empty list
    	 */
		public DateTimeList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public DateTimeList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Returns the DateTime at an index in the array
		 * @param index Index to return
		 * @return Selected DateTime entry
		 */
		public Timestamp item(int index) { 
			// Entries are java.sql.Timestamp values.
			return super.get(index); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public DateTimeList addThis(Timestamp item) {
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
		public DateTimeList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			DateTimeList items = new DateTimeList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(Timestamp item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public Timestamp pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		/**
		 * Each entry is handed to JsonValue.getDateTime, which handles null and format. A null
		 * array gives a null list.
		 */
		public static DateTimeList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			DateTimeList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new DateTimeList(size);
				for (Object o : jsonArray) {
					list.add(JsonValue.getDateTime(o));
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; each Timestamp is added as is, and any formatting is left to the
	     * JsonArray.
	     */
	    public static JsonArray toJSON(DateTimeList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Timestamp o = (Timestamp) it.next();
					json.add(o);
				}
			}
			return json;
	    }
}
