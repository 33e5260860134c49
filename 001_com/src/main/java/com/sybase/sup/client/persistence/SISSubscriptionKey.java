/*
 * Holds four strings that identify a subscription and converts them to and from a JSON object with
 * the keys domain, package, syncGroup and clientId. fromJSON and toJSON use the same four keys, so
 * a key written by one is read back by the other, and both turn a null argument into null.
 */
package com.sybase.sup.client.persistence;

import com.sybase.afx.json.JsonObject;

public class SISSubscriptionKey {

	private String __domain;
	private String __package;
	private String __syncGroup;
	private String __clientId;
	
	public SISSubscriptionKey(){
		_init();
	}
	
	/**
	 * Empty hook that runs inside the constructor, before fromJSON or any setter fills the fields.
	 */
	protected void _init(){
		
	}
	
	public String getDomain(){
		return __domain;
	}
	
	public void setDomain(String value){
		__domain = value;
	}
	
	public String getPackage(){
		return __package;
	}
	
	public void setPackage(String value){
		__package = value;
	}
	
	public String getSyncGroup(){
		return __syncGroup;
	}
	
	public void setSyncGroup(String value){
		__syncGroup = value;
	}
	
	public String getClientId(){
		return __clientId;
	}
	
	public void setClientId(String value){
		__clientId = value;
	}
	 
	/**
	 * Assigns the fields directly rather than through the setters, so a setter overridden in a
	 * subclass is not run here.
	 */
	static SISSubscriptionKey fromJSON(JsonObject json){
		if(json == null){
			return null;
		} 
		SISSubscriptionKey obj = new SISSubscriptionKey();
		obj.__domain = json.getString("domain");
		obj.__package = json.getString("package");
		obj.__syncGroup = json.getString("syncGroup");
		obj.__clientId = json.getString("clientId");
		return obj;
	}
	
	static JsonObject toJSON(SISSubscriptionKey object){
		if(object == null){
			return null;
		}
		JsonObject json = new JsonObject();
		json.put("domain", object.getDomain());
		json.put("package", object.getPackage());
		json.put("syncGroup", object.getSyncGroup());
		json.put("clientId", object.getClientId());
		return json;
	}
}
