// Replacement of the messaging client (stubs/): the holder of the telephony listener. The
// replacement reaches its server over plain HTTP and does not watch the phone's network state,
// so initializing the listener does nothing.
package com.sybase.mo;

import android.content.Context;

public class MessagingService {
    private MessagingService() {
    }

    public static class MoTelephonyListener {
        private MoTelephonyListener() {
        }

        public static void initialize(Context context) {
            // network changes show up as failed polls instead (see MessagingClientLib)
        }
    }
}
