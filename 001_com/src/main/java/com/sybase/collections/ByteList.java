package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.json.NumberValue;
import com.sybase.afx.util.ListUtil;

import java.util.ArrayList;
import java.util.Iterator;

	/**
	 * List-wrapper for Byte Arrays
	 * This list extends ArrayList.
	 */
    public class ByteList extends ArrayList<Byte>
    {

    	/**
    	 * Create an empty list
    	 */
		public ByteList() {
			super();
		}
		
		/**
		 * Create an empty list with a given capacity
		 * @param iCapacity Initial list capacity
		 */
		public ByteList(int iCapacity) {
			super(iCapacity);
		}

		/**
		 * Boxes the primitive byte; this overload is picked for primitive arguments.
		 */
		public void add(byte item) {
			super.add(new Byte(item));
		}
		
		/**
		 * Returns the byte value at an index in the array
		 * @param index Index to return
		 * @return Selected byte
		 */
		public byte item(int index) { 
			// Unboxing throws NullPointerException if the stored entry is null.
			return super.get(index).byteValue(); 
		}
		
		/**
		 * Add an entry and return the list (to allow method chaining)
		 * @param item Value to be added
		 * @return This list
		 */
		public ByteList addThis(byte item) {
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
		public ByteList slice(int start, int finish) {
			// The capacity is finish - start, so finish below start throws when the list is
			// created.
			ByteList items = new ByteList(finish - start);
			ListUtil.addSlice(items, this, start, finish);
			return items;
		}

		/**
		 * Push an entry onto the end of the array [returning the new length]
		 * @param item Value to be added
		 * @return New size of the array
		 */
		public int push(byte item) { 
			this.add(item); 
			return this.size();
		}
		
		/**
		 * Remove the last entry from the array and return it
		 * @return Last item in the array
		 */
		public byte pop() {
			// Removes the last entry; on an empty list the index is -1 and remove throws.
			return this.remove(this.size() - 1);
		}

		public static ByteList fromJSON(Object array) {
			JsonArray jsonArray = (JsonArray) array;
			ByteList list;

			if (jsonArray == null) {
				list = null;
			}
			else {
				int size = jsonArray.size();
				list = new ByteList(size);
				for (Object o : jsonArray) {
					if (o != null) {
						// Each non-null entry must be a NumberValue and is narrowed to byte.
						list.add(((NumberValue) o).byteValue());
					}
					else {
						// A literal null has no primitive type, so this resolves to add(Byte) and
						// stores a null entry that keeps the JSON positions.
						list.add(null);
					}
				}
			}
			return list;
		}
		
	    /**
	     * A null list gives null; Byte entries are copied in order.
	     */
	    public static JsonArray toJSON(ByteList list) {
	    	JsonArray json;

			if (list == null) {
				json = null;
			}
			else {
				json = new JsonArray(list.size());
				Iterator it = list.iterator();
				while (it.hasNext()) {
					Byte o = (Byte) it.next();
					json.add(o);
				}
			}
			return json;
	    }

	    // The entries in order as one byte array (Base64Encoding.decode returns it)
	    public byte[] concat() {
	    	byte[] bytes = new byte[size()];
	    	for (int i = 0; i < bytes.length; i++)
	    		bytes[i] = get(i);
	    	return bytes;
	    }
}
