/*
 * Holds a column reference as an alias and an attribute, either parsed from an "alias.attribute"
 * string by the String constructor or set through the setters.
 */
package com.sybase.persistence;

import com.sybase.afx.util.StringUtil;

public class Column
{
	public Column() {
	}
	
	public Column(String item) {
		item = StringUtil.trim(item);
		int dotIndex = StringUtil.indexOf(item, ".");
		// A string with no dot is rejected with error 21040 before either field is set.
		if (dotIndex == -1) {
			throw new PersistenceException(21040, "Column must include a alias");
		}
		
		//decompose alias.attribute
		__alias = StringUtil.substring2(item, 0, dotIndex);
		__attribute = StringUtil.substring(item, dotIndex + 1);
	}
	
	
	public String getAlias() {
		return __alias;
	}
	public void setAlias(String value) {
		this.__alias = value;
	}
	public String getAttribute() {
		return __attribute;
	}
	public void setAttribute(String value) {
		this.__attribute = value;
	}	
	
	private String __alias;
	private String __attribute;
}
