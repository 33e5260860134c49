package com.sybase.persistence;

/**
 * One join of a query: the joined entity, its alias, and the two "alias.attribute" items that must
 * be equal. The join type is 1 inner (the default), 2 full outer, 3 left outer or 4 right outer.
 */
public class JoinCondition {
	private String __entity;
	private String __alias;
	/**
	 * Written "alias.attribute", such as "o.customerId"; the right item has the same form.
	 */
	private String __leftItem;
	private String __rightItem;
	/**
	 * Starts at 1, so a join whose type is never set is an inner join.
	 */
	private int __joinType = 1;

	public String getEntity() {
		return __entity;
	}

	public void setEntity(String entity) {
		__entity = entity;
	}

	public String getAlias() {
		return __alias;
	}

	public void setAlias(String alias) {
		__alias = alias;
	}

	public String getLeftItem() {
		return __leftItem;
	}

	public void setLeftItem(String leftItem) {
		__leftItem = leftItem;
	}

	public String getRightItem() {
		return __rightItem;
	}

	public void setRightItem(String rightItem) {
		__rightItem = rightItem;
	}

	public int getJoinType() {
		return __joinType;
	}

	/**
	 * Not checked: a value outside 1 to 4 is stored as given.
	 */
	public void setJoinType(int joinType) {
		__joinType = joinType;
	}
}
