package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.util.BinaryUtil;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Binary Arrays ( byte[] [] ).
	 * This list extends ArrayList.
	 */
    public class BinaryList extends ArrayList<byte[]>
    {

    	/**
    	 * Create an empty list
    	 */
		public BinaryList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public BinaryList(int iCapacity) {
			super(iCapacity);
		}
		
		/**
		 * Returns the byte array at a specified index
		 * @param index Index to return
		 * @return Selected byte array
		 */
		public byte[] item(int index) { 
			return super.get(index); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public BinaryList addThis(byte[] item) {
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
		public BinaryList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start gives a negative capacity and
			// the constructor throws before any copying.
			BinaryList items = new BinaryList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(byte[] item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public byte[] pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		/**
		 * Builds a list from a JsonArray passed as Object; a null input gives a null list, and any
		 * other type fails the cast. Non-null entries must be Base64 strings.
		 */
		public static BinaryList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			BinaryList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new BinaryList(size);
				for (Object o : jsonArray) {
					if (o != null) {
						String s = (String) o;
						list.add(BinaryUtil.fromStringBase64(s));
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
	     * A null list gives null; each byte array is added to the JsonArray as is, and any
	     * encoding is left to it.
	     */
	    public static JsonArray toJSON(BinaryList list) {
	    	JsonArray json;

    		if (list == null) {
    			json = null;
    		}
    		else {
    			json = new JsonArray(list.size());
    			Iterator it = list.iterator();
    			while (it.hasNext()) {
    				byte[] o = (byte[]) it.next();
    				json.add(o);
    			}
    		}
    		return json;
	    }

	    /**
	     * Joins every byte array in list order into one array through BinaryUtil.
	     */
	    public byte[] concat() {
	    	return(BinaryUtil.concat(this));
	    }
}
