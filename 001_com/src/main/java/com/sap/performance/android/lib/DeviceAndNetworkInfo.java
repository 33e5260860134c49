package com.sap.performance.android.lib;

import android.content.Context;
import android.os.Build;

/**
 * DeviceAndNetworkInfo
 */
public class DeviceAndNetworkInfo {

    /**
     * Type of network
     */
    String networkType;
    /**
     * Signal strength
     */
    String signalStrength;
    /**
     * Battery information
     */
    String batteryLevel;
    /**
     * Network provider
     */
    String provider;
    /**
     * Type of device
     */
    String deviceType = getDeviceType();
    /**
     * Device ID
     */
    String deviceId = getDeviceId();

    /**
     * Return the OS and OS version of the device
     *
     * @return String
     */
    private String getDeviceType() {
        // The OS release string of the device, for example "Android(4.4.2)".
        String deviceType = Build.VERSION.RELEASE;
        return "Android(" + deviceType + ")";
    }

    /**
     * Return the device id
     *
     * @return
     */
    private String getDeviceId() {
        // The device's Android id, read from settings through the agent's context once it has one.
        Context context = ((PerformanceAgentImpl) PerformanceAgentImpl.getInstance()).getContext();
        String androidId = context == null ? null : android.provider.Settings.Secure.getString(
                context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String deviceId = Build.MODEL + " (" + Build.PRODUCT + ", #" + androidId + ")";
        return deviceId;
    }

    /**
     * Copy the network, provider, signal and battery values
     *
     * @return DeviceAndNetworkInfo
     */
    @Override
    public DeviceAndNetworkInfo clone() {
        // The new instance computes its own deviceType and deviceId in field initializers, so only
        // the four network and battery values are copied.
        DeviceAndNetworkInfo attrib = new DeviceAndNetworkInfo();
        attrib.networkType = networkType;
        attrib.provider = provider;
        attrib.signalStrength = signalStrength;
        attrib.batteryLevel = batteryLevel;
        return attrib;
    }
}
