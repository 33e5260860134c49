package com.sap.performance.android.lib;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Keeps the last GSM signal strength, converted to dBm, as a string; it is "n/a" until the
 * first callback and while the strength is unknown.
 */
public class MyPhoneStateListener extends PhoneStateListener {

    String signal = "n/a";

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        int rawSignal = signalStrength.getGsmSignalStrength();
        if (rawSignal == 99) {
            this.signal = "n/a";
            return;
        }
        int gsmSignal = convertSignal(rawSignal);
        this.signal = String.valueOf(gsmSignal);
    }

    public String getSignal() {
        return this.signal;
    }

    // converts the GSM signal strength value to dBm
    private int convertSignal(int signal) {
        // Maps the 0 to 31 GSM range linearly onto -113 to -51 dBm; for example, 10 becomes -93.
        // The value 99, which means unknown, is handled by the caller and not passed here.
        return -113 + (2 * signal);
    }
}
