/*
 * Keeps the latest battery state from each broadcast it receives so the getters can return it as
 * text. Until the first broadcast, status stays BATTERY_STATUS_UNKNOWN and every other value stays
 * "n/a".
 */
package com.sap.performance.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class MyBatteryStateReceiver extends BroadcastReceiver {

    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private String scale = "n/a";
    private String level = "n/a";
    private String volt = "n/a";
    private String temp = "n/a";
    private String technology = "n/a";

    @Override
    public void onReceive(Context context, Intent intent) {
        int l = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int s = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // An intent without a status extra sets -1 here, not the unknown default.
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Scales the raw level to a percentage, multiplying before the integer division so
        // precision is kept; for example, level 45 on scale 50 gives 4500 / 50 = 90.
        this.level = String.valueOf(l * 100 / s);
        this.scale = String.valueOf(s);
        this.temp = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        this.volt = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
        this.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    public int getBatteryStatus() {
        return this.status;
    }

    public String getBatteryScale() {
        return this.scale;
    }

    public String getBatteryLevel() {
        return this.level;
    }

    public String getBatteryVoltage() {
        return this.volt;
    }

    public String getBatteryTemperature() {
        return this.temp;
    }

    public String getBatteryTechnology() {
        return this.technology;
    }
}
