/*
 * Turns the messaging client's request listener on and off as performance interactions begin and
 * end. onStartInteraction installs a new PerformanceRequestListener each time, and
 * onStopInteraction clears it with null. Neither method rethrows a MessagingClientException; each
 * writes it to the Android log and to the messaging client's own log at level 1.
 */
package com.sybase.mobile;

import android.util.Log;

import com.sybase.mo.MessagingClientException;
import com.sybase.mo.MessagingClientLib;
import com.sybase.mobile.util.perf.impl.PerformanceAgentServiceListener;
import com.sybase.sup.client.mbs.PerformanceRequestListener;

/**
 * 
 * Implementation to listen for performance tracking request
 */
class PerformanceListener implements PerformanceAgentServiceListener
{
	@Override
	public void onStartInteraction()
	{
		try
		{
			MessagingClientLib.setRequestListener(new PerformanceRequestListener());
		}
		catch (MessagingClientException mce)
		{
			String msg = "PerformanceAgentServiceImpl: startInteraction Exception: " + mce.toString();
			Log.e(PerformanceListener.class.getName(), mce.getMessage());
			MessagingClientLib.getInstance().log(msg, 1);
		}
	}

	@Override
	public void onStopInteraction()
	{
		try
		{
			MessagingClientLib.setRequestListener(null);
		}
		catch (MessagingClientException mce)
		{
			String msg = "PerformanceAgentServiceImpl: stopInteraction Exception: " + mce.toString();
			Log.e(PerformanceListener.class.getName(), mce.getMessage());
			MessagingClientLib.getInstance().log(msg, 1);
		}
	}
}
