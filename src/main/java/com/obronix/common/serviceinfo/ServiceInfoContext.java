/*
 * Holds the application context in a static volatile field, so other threads see the value once it
 * is set; it is null until setAppContext runs.
 */
package com.obronix.common.serviceinfo;

import android.content.Context;

public class ServiceInfoContext {

    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        ServiceInfoContext.appContext = appContext;
    }
}
