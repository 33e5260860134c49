/*
 * Exposes push settings by forwarding each getter and setter to a PushSyncInfo held inside it. The
 * public constructor creates a fresh PushSyncInfo. The package-private constructor and
 * setPushSyncInfo let code in this package wrap or swap in an existing one, after which all
 * accessors read and write that object.
 */
package com.sybase.persistence;

import com.sybase.afx.ulj.PushSyncInfo;

public class PushConfiguration {
	private PushSyncInfo pushSyncInfo = null;
	
	public PushConfiguration() {
		pushSyncInfo = new PushSyncInfo();
	}

	/**
	 * Stores the given object as is; passing null makes every accessor throw NullPointerException.
	 */
	PushConfiguration(PushSyncInfo pushSyncInfo) {
		this.pushSyncInfo = pushSyncInfo;
	}
	
	PushSyncInfo getPushSyncInfo() {
		return pushSyncInfo;
	}
	
	void setPushSyncInfo(PushSyncInfo pushSyncInfo) {
		this.pushSyncInfo = pushSyncInfo;
	}
	
	public String getName() {
		return pushSyncInfo.getName();
	}

	public void setName(String name) {
		pushSyncInfo.setName(name);
	}
	
	public String getDeviceId() {
		return pushSyncInfo.getDeviceId();
	}
	
	/**
	 * Writes through setDeviceId; the value is read back with getDeviceId.
	 */
	public void setDeviceID(String deviceID) {
		pushSyncInfo.setDeviceId(deviceID);
	}
	
	public String getProtocol() {
		return pushSyncInfo.getProtocol(); 
	}

	public void setProtocol(String protocol) {
		pushSyncInfo.setProtocol(protocol);
	}
	
	public String getAddress() {
		return pushSyncInfo.getAddress();
	}
	
	public void setAddress(String address) {
		pushSyncInfo.setAddress(address);
	}
	
	public String getSecurityToken() {
		return pushSyncInfo.getSecurityToken();
	}
	
	public void setSecurityToken(String securityToken) {
		pushSyncInfo.setSecurityToken(securityToken);
	}
	
	public String getApplicationName() {
		return pushSyncInfo.getApplicationName();
	}
	
	public void setApplicationName(String applicationName) {
		pushSyncInfo.setApplicationName(applicationName);
	}
	
	public String getPushRegistration() {
		return pushSyncInfo.getPushRegistration();
	}
	
	public void setPushRegistration(String pushRegistration) {
		pushSyncInfo.setPushRegistration(pushRegistration);
	}
}
