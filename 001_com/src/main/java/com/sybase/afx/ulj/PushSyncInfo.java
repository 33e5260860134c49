package com.sybase.afx.ulj;

/**
 * Contains the values used when registering for push messaging. 
 *Multiple profiles with the same server connection information can use these values. 
 */
public final class PushSyncInfo {	
	private String address = "";
	private String applicationName = "";
	/**
	 * This placeholder device id stays in effect only when there is no last active profile at
	 * construction time.
	 */
	private String deviceId = "1234567890";
	private String protocol = "UASMS";
	private String pushRegistration = "N";
	private String securityToken = "0123456789";
	private String pushMinutes = "0";
	private String pushName = "";
	
	public PushSyncInfo(){
		// The device id is loaded from the last active profile. The first time, a UUID is
		// generated and stored so the same id is reused later.
		Profile profile = ProfileManager.getInstance()
				.getLastActiveProfile();
		if (profile != null) {
			deviceId = DBManager.getInstance()
					.getProperty(profile, "deviceId");
			if (deviceId == null) {
				deviceId = UUID.generateUUID().toString();
				DBManager.getInstance().setProperty(profile,
						"deviceId", deviceId);
			}
		}
	}

	/**
	 * Return the push syn server address.
	 * @return String push sync server address.
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Set the push sync server address.
	 * @param address String push sync server address.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Return the push sync application name.
	 * @return String push sync application name.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Set the push sync application name.
	 * @param appName String push sync application name.
	 */
	public void setApplicationName(String appName) {
		this.applicationName = appName;
	}

	/**
	 * Return the push sync device id.
	 * @return String push sync device id.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Set the push sync device id.
	 * @param deviceId String push sync device id.
	 */
	public void setDeviceId(String deviceId) {
		// Null is rejected because the value is persisted as the profile's deviceId property.
		if(deviceId == null)
			throw new NullPointerException("DeviceId can not be null");
		
		this.deviceId = deviceId;
		Profile profile = ProfileManager.getInstance().getLastActiveProfile();
		// With no active profile the new id is kept only in this object and is not persisted.
		if(profile != null)
			DBManager.getInstance().setProperty(profile, "deviceId", deviceId);
	}

	/**
	 * Return the push sync communication protocol.
	 * @return String push sync communication protocol.
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * Set the push sync communication protocol.
	 * @param protocol String push sync communication protocol.
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * Return the push registration type.
	 * @return String push registration type.
	 */
	public String getPushRegistration() {
		return pushRegistration;
	}

	/**
	 * Set the push registration type.
	 * @param pushReg String push registration type.
	 */
	public void setPushRegistration(String pushReg) {
		this.pushRegistration = pushReg;
	}

	/**
	 * Return the push sync security token.
	 * @return String push sync security token.
	 */
	public String getSecurityToken() {
		return securityToken;
	}

	/**
	 * Set the push sync security token.
	 * @param token String push sync security token.
	 */
	public void setSecurityToken(String token) {
		this.securityToken = token;
	}

	public String getPushMinutes() {
		return pushMinutes;
	}

	public void setPushMinutes(String minutes) {
		this.pushMinutes = minutes;
	}

	public String getName() {
		return pushName;
	}

	public void setName(String pushName) {
		this.pushName = pushName;
	}
}
