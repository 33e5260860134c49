package com.sybase.mobile;

import com.sybase.collections.StringList;
import com.sybase.collections.StringProperties;

import java.util.Hashtable;

/**
 * The ApplicationCallback is implemented by the application developer to allow
 * for the receipt of asynchronous system events.
 */
public interface ApplicationCallback {

	/**
	 * Returned from onPushNotification to let the notification pass on to other listeners.
	 */
	public final static int NOTIFICATION_CONTINUE = 0x0;

	/**
	 * Returned from onPushNotification to stop the notification from reaching other listeners.
	 */
	public final static int NOTIFICATION_CANCEL = 0x1;
	
	/**
	 * onRegistrationStatusChanged()
	 * 
	 * @param registrationStatus
	 *            :int (RegistrationStatus)
	 * @param errorCode
	 *            :int
	 * @param errorMessage
	 *            :String
	 */
	public void onRegistrationStatusChanged(int registrationStatus, int errorCode, String errorMessage);

	/**
	 * onConnectionStatusChanged()
	 * 
	 * @param connectionStatus
	 *            :int (ConnectionStatus)
	 * @param errorCode
	 *            :int
	 * @param errorMessage
	 *            :String
	 */
	public void onConnectionStatusChanged(int connectionStatus, int errorCode, String errorMessage);

	/**
	 * onDeviceConditionChanged()
	 * 
	 * @param deviceCondition
	 *            :int (DeviceCondition)
	 */
	public void onDeviceConditionChanged(int deviceCondition);

	/**
	 * onApplicationSettingsChanged()
	 * 
	 * @param applicationSettings
	 *            :StringList
	 */
	public void onApplicationSettingsChanged(StringList applicationSettings);
	
	/**
	 * onHttpCommunicationError() receives notification of an error during
	 * client server communication.
	 * 
	 * @param errorCode
	 *            :int
	 * @param errorMessage
	 *            :String
	 * @param errorHttpHeaders
	 *            :StringProperties
	 */
	public void onHttpCommunicationError(int errorCode, String errorMessage, StringProperties errorHttpHeaders);

	/**
	 * onPushNotification() notifies the receipt of a push notification. The
	 * return value of NOTIFICATION_CONTINUE or NOTIFICATION_CANCEL indicates
	 * whether the notification should continue to be passed on to other
	 * listeners, or whether it should be cancelled at this point.
	 * 
	 * @param notificationData
	 *            :Hashtable
	 * @return int
	 */
	public int onPushNotification(Hashtable notificationData);

	/**
	 * Notifies the application of the completion of a customization bundle
	 * download. The operation could have succeeded or failed; errors here
	 * should be checked before the results are used.
	 * 
	 * @param bundleId
	 * @param errorCode
	 * @param errorMessage
	 */
	public void onCustomizationBundleDownloadComplete(String bundleId, int errorCode, String errorMessage);
}
