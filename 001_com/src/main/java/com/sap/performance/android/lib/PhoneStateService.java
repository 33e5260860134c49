/*
 * Keeps a phone signal strength listener registered for as long as a client is bound and hands
 * in-process clients a binder that returns this service itself. Binding creates the listener and
 * starts signal updates, and unbinding stops them. getSignalStrength reads the listener's latest
 * value, so it needs onBind to have run.
 */
package com.sap.performance.android.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private MyPhoneStateListener myListener;

    @Override
    public IBinder onBind(Intent intent) {
        // A new listener is created on each bind, replacing any previous one.
        myListener = new MyPhoneStateListener();
        TelephonyManager telService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telService.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return binder;
    }
    
    public class LocalBinder extends Binder { 
    	public PhoneStateService getService() { 
    		return PhoneStateService.this; 
    	} 
    }
    
    public String getSignalStrength(){
        return myListener.getSignal();
    }
    
    @Override
    public boolean onUnbind(Intent intent)
    {
        TelephonyManager telService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops the updates registered in onBind.
        telService.listen(myListener, PhoneStateListener.LISTEN_NONE);
        return super.onUnbind(intent);
    }
}
