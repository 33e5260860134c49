/*
 * Sleeps for the given milliseconds, logging and swallowing any interruption.
 */
package com.sybase.afx.util;

import android.util.Log;

public class ThreadUtil {

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		}
		catch (Exception ignore) {
            Log.d(ThreadUtil.class.getName(), "sleep", ignore);
        }
	}
}
