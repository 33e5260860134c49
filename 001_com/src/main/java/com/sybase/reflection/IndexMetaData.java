/*
 * Describes one index: its name, whether it is unique, and an ordered attribute list that starts
 * empty.
 */
package com.sybase.reflection;

import java.util.ArrayList;
import java.util.List;

public class IndexMetaData {
	private boolean _unique;

	public boolean getUnique() {
		return this._unique;
	}

	public void setUnique(boolean unique) {
		this._unique = unique;
	}

	private List<AttributeMetaData> _attributes = new ArrayList();

	/**
	 * Keeps the caller's list itself, so later changes to that list affect this index.
	 */
	public void setAttributes(List<AttributeMetaData> attributes) {
		this._attributes = attributes;
	}

	public List<AttributeMetaData> getAttributes() {
		return this._attributes;
	}

	private String _name;

	public void setName(String name) {
		this._name = name;
	}

	public String getName() {
		return this._name;
	}
}
