package com.sybase.sup.client.persistence;

/**
 * Contract for a persisted key/value package property that writes itself back through save().
 */
public interface AbstractPackageProperties {

	// Property getters and setters...
	public String getValue(); 
	public void setValue(String value); 
	public String getKey(); 
	public void setKey(String key);

	// MBO methods
	public void save(); 
}
