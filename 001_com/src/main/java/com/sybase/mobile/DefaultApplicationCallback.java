/*
 * Gives an ApplicationCallback in which every connection, registration, device-condition,
 * settings, HTTP-error and bundle-download event is accepted and ignored. A subclass may override
 * only the events it handles, and the rest stay no-ops. With this class as the callback, a notice
 * such as the onRegistrationStatusChanged(203, 0, "") sent by
 * ApplicationSettings.onConfigurationChange has no effect.
 */
package com.sybase.mobile;

import com.sybase.collections.StringList;
import com.sybase.collections.StringProperties;

import java.util.Hashtable;

/**
 * @unsupported
 */
public class DefaultApplicationCallback implements ApplicationCallback {
	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onConnectionStatusChanged(int, int, java.lang.String)
	 */
	public void onConnectionStatusChanged(int connectionStatus, int errorCode, String errorMessage) {
		
	}

	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onRegistrationStatusChanged(int, int, java.lang.String)
	 */
	public void onRegistrationStatusChanged(int registrationStatus, int errorCode, String errorMessage) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onDeviceConditionChanged(int)
	 */
	public void onDeviceConditionChanged(int condition) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onApplicationSettingsChanged(com.sybase.collections.StringList)
	 */
	public void onApplicationSettingsChanged(StringList settingList) {
		
	}

	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onHttpCommunicationError(int, java.lang.String, com.sybase.collections.StringProperties)
	 */
	public void onHttpCommunicationError(int httpStatusCode, String httpStatusMessage, StringProperties oHttpHeaders) {
		
	}

	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onCustomizationBundleDownloadComplete(java.lang.String, int, java.lang.String)
	 */
	public void onCustomizationBundleDownloadComplete(String sContextMessage, int nErrorCode, String sErrorMessage) {
		
	}

	/* (non-Javadoc)
	 * @see com.sybase.mobile.ApplicationCallback#onPushNotification(java.util.Hashtable)
	 */
	public int onPushNotification(Hashtable notificationContext) {

		// Returns the constant 0 for every notification without reading notificationContext; this
		// is the only method here that produces a result.
		return 0;
	}

}
