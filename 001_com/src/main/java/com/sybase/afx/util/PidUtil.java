package com.sybase.afx.util;

import android.os.Build;

import com.sybase.mo.MessagingClientLib;

public abstract class PidUtil
{
    public static String getId()
    {
    	return "moca://" + MessagingClientLib.getInstance().getDeviceID();
    }

    public static String getOSName()
    {
        // Build.DISPLAY is the build display label, not a bare version number.
        return "Android " + Build.DISPLAY;
    }
}
