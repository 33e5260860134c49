// Replacement of the messaging client (stubs/): the application id the messaging client was
// initialized with.
package com.sybase.messaging.common;

import com.sybase.mo.MessagingClientLib;

public class SharedUtils {
    private SharedUtils() {
    }

    public static String getSupAppId() {
        return MessagingClientLib.getInstance().getApplicationId();
    }
}
