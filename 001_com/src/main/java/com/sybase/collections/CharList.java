package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.util.ListUtil;
import com.sybase.afx.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Char Arrays
	 * This list extends ArrayList.
	 */
    public class CharList extends ArrayList<Character>
    {

    	/**
    	 * Create an empty list
    	 */
		public CharList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public CharList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes the primitive char; this overload is picked for primitive arguments.
		 */
		public void add(char item) {
			super.add(new Character(item));
		}

		/**
		 * Returns the char at an index in the array
		 * @param index Index to return
		 * @return Selected character
		 */
		public char item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).charValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public CharList addThis(char item) {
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
		public CharList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			CharList items = new CharList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(char item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public char pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static CharList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			CharList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new CharList(size);
				for (Object o : jsonArray) {
					// Each entry must be a string. Only its first character is kept, so "ab" is
					// read as 'a'.
					if (o != null) {
						String s = (String) o;
						if (s.length() == 0)  {
							// An empty string has no first character and is stored as null, the
							// same as a JSON null.
							list.add(null);
						}
						else {
							list.add(s.charAt(0));
						}
					}
					else {
						list.add(null);
					}
				}
			}
			return list;
		}
		
	    public static JsonArray toJSON(CharList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Character o = (Character) it.next();
					json.add(o);
				}
			}
			return json;
	    }
	    
	    /**
	     * Joins the characters into one String through StringUtil, in list order.
	     */
	    public String concat() {
	    	return(StringUtil.fromChars(this));
	    }

}
