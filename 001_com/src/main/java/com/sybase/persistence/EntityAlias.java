package com.sybase.persistence;

/**
 * An entity together with the alias it is referenced by in a query.
 */
public class EntityAlias {
	/**
	 * Both fields stay null until set, and nothing here checks that an alias is unique.
	 */
	private String __entity;
	private String __alias;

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
}
