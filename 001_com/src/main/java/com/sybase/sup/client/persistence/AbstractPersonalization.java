package com.sybase.sup.client.persistence;

import com.sybase.persistence.AbstractEntity;

/**
 * Embedded class for personalization keys
 * 
 * 
 */
public abstract class AbstractPersonalization extends AbstractEntity {

	/**
	 * Filled in by subclasses through the abstract setters, and read back by the final getters
	 * below.
	 */
	protected String __key_name;
	protected String __value;

	// Property getters and setters...
	public final String getKey_name() {
		return this.__key_name; 
	}

	public abstract void setKey_name(String key_name1); 
	
	public final String getValue() {
		return this.__value; 
	}
	
	public abstract void setValue(String value1); 

	/**
	 * Tells whether the stored value was set by the user or was only a default placeholder.
	 */
	public abstract boolean getUser_defined();

} // end of class
