package com.sybase.persistence;

/**
 * The order by clause of a query.
 */
public class SortCriteria {
	/**
	 * Starts empty, so getOrderBy returns null only after setOrderBy(null).
	 */
	private SortOrderList __orderBy = new SortOrderList();

	/**
	 * Appends an attribute with its order (1 ascending, 2 descending) and returns this criteria.
	 */
	public SortCriteria add(String attribute, int order) {
		// The order is stored unchecked.
		__orderBy.add(new SortOrder(attribute, order));
		return this;
	}

	public SortOrderList getOrderBy() {
		return __orderBy;
	}

	public void setOrderBy(SortOrderList orderBy) {
		__orderBy = orderBy;
	}
}
