/*
 * Holds strings with array-style helpers, joining through StringUtil, conversion to and from
 * JsonArray, and static helpers that split a delimited string into a new list. fromJSON casts each
 * JSON element to String, so a non-null element of another type throws ClassCastException.
 */
package com.sybase.collections;

import com.sybase.afx.json.JsonArray;
import com.sybase.afx.util.ListUtil;
import com.sybase.afx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StringList extends ArrayList<String> {
    public StringList() {}

    public StringList(int initialCapacity) {
		super(initialCapacity);
    }
	
	public String item(int index) {
		return super.get(index);
	}
	
	public StringList addThis(String item) {
		add(item);
		return this;
	}
	
	public StringList slice(int start, int finish) {
		StringList items = new StringList(finish - start);
		ListUtil.addSlice(items, this, start, finish);
		return items;
	}
	
	public String join(String separator) {
		return StringUtil.join(this, separator);
	}
	
	/**
	 * Joins with an empty separator, so the items are run together with nothing between them.
	 */
	public String concat() {
		return join("");
	}
	
	public int push(String item) {
		add(item);
		return size();
	}
	
	/**
	 * Removes and returns the last element; an empty list throws.
	 */
	public String pop() {
		return remove(size() - 1);
	}

	static public StringList fromJSON(Object array) {
		JsonArray a = (JsonArray)array;
		if (a == null)
			return null;
		else {
			StringList list = new StringList(a.size());
			for (Object element : a)
				list.add((String)element);
			return list;
		}
	}

	static public JsonArray toJSON(StringList list) {
		if (list == null)
			return null;
		else {
			JsonArray a = new JsonArray(list.size());
			for (String element : list)
				a.add(element);
			return a;
		}
	}
	/**
	 * Copies the list that StringUtil parses into a new StringList element by element, so callers
	 * get this type rather than a plain List.
	 */
	static public StringList getCommaSeparatedList(String commaSeperatedList)
	{
		List<String> stringlist = StringUtil.getCommaSeparatedList(commaSeperatedList);
		StringList ls = new StringList();
		for(String item:stringlist)
		{
		    ls.add(item);
		}
		return ls;
	}

	static public StringList split(String value, String separator)
	{
		// Integer.MAX_VALUE as the limit means the loop ends only when indexOf2 finds no further
		// separator.
		return splitWithLimit(value, separator, Integer.MAX_VALUE);
	}
	
	static public StringList splitWithLimit(String value, String separator, int limit)
	{
		StringList result = new StringList();
		int startPos = 0;
		// Each pass cuts one item ending at the position indexOf2 returns; once limit items are
		// cut, the rest of the string, separators included, is left for the final item below.
		for (int n = 0; n < limit; n++)
		{
			int commaPos = StringUtil.indexOf2(value, separator, startPos);

			if (commaPos == -1)
				break;
			
	        String item = StringUtil.substring2(value, startPos, commaPos);
			result.add(item);

	        startPos = commaPos + 1;
		}

		// whatever follows the last separator becomes the final item
		if (startPos < value.length())
		{
	        // When startPos has reached the end of the string, as when it ends with a separator,
	        // no empty final item is added.
	        String item = StringUtil.substring2(value, startPos, value.length());
			result.add(item);
		}
		
		return result;
	}
}
