/*
 * Static holder for an application Context; it is null until set, and volatile so other threads
 * see the latest value.
 */
package com.obronix.common.network;

import android.content.Context;

public class NetworkContext {

    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        NetworkContext.appContext = appContext;
    }
}
