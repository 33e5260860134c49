/*
 * Forwards each push notification from the messaging client to the application callback after a
 * debug log of its contents, returning the callback's int result unchanged.
 */
package com.sybase.mobile;

import android.util.Log;

import com.sybase.mo.MessagingClientListeners;

import java.util.Hashtable;

/**
 * 
 * Implementation to listen for Push notifications
 */
class PushNotificationListener implements MessagingClientListeners.PushNotificationListener
{
	@SuppressWarnings("rawtypes")
	@Override
	public int onPushNotification(Hashtable hash)
	{
		Log.d(Application.class.getName(), "onPushNotification:" + hash.toString());
		return Application.getInstance().getApplicationCallback().onPushNotification(hash);
	}
}
