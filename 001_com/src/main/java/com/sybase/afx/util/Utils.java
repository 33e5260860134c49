/*
 * Returns the process's canonical working directory, or null after logging if it cannot be
 * resolved.
 */
package com.sybase.afx.util;

import android.util.Log;

import java.io.File;

public class Utils {

	public static String getApplicationName() {
        try{
        	return new File(".").getCanonicalPath();
        } catch (Exception e) {
            Log.d(Utils.class.getName(), "getApplicationName", e);
            return null;
        }
	}
}
