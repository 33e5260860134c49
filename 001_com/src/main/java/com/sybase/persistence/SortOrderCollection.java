package com.sybase.persistence;

import java.util.ArrayList;

/**
 * The sort orders of the deprecated query API.
 * 
 * @deprecated use {@link SortCriteria}
 */
@Deprecated
public class SortOrderCollection extends ArrayList<SortOrder> {

	/**
	 * count and getByIndex are size and get by other names; index is 0-based.
	 */
	public int count() {
		return size();
	}

	public SortOrder getByIndex(int index) {
		return get(index);
	}
}
