package com.sybase.persistence;

import java.util.ArrayList;

/**
 * A list of {@link SortOrder} objects, in the order they are applied.
 */
public class SortOrderList extends ArrayList<SortOrder> {

	/**
	 * Adds a SortOrder and returns this list, so that calls can be chained.
	 */
	public SortOrderList _add(SortOrder so) {
		// ArrayList.add always returns true, so returning this loses nothing.
		add(so);
		return this;
	}
}
