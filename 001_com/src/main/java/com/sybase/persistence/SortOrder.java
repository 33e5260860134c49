package com.sybase.persistence;

/**
 * One attribute of an order by clause, written "attribute" or "alias.attribute", with its order:
 * 1 ascending, 2 descending.
 */
public class SortOrder {
	private String __attribute;
	private int __order;

	public SortOrder(String attribute, int order) {
		__attribute = attribute;
		// Not checked: an order other than 1 or 2 is stored as given.
		__order = order;
	}

	public String getAttribute() {
		return __attribute;
	}

	public int getOrder() {
		return __order;
	}
}
