// Replacement of the messaging client (stubs/): holds the application's Android context, whose
// files folder keeps the client's settings and log.
package com.sybase.messaging.common;

import android.content.Context;

public class AndroidContext {
    private static volatile Context context;

    private AndroidContext() {
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static Context getContext() {
        return context;
    }
}
