package com.talrivan.reshape;

import android.content.Context;

/**
 * The application context the beauty plug-in was created with.
 */
public final class PluginContext {
    private static Context sContext;

    private PluginContext() {
    }

    public static void setPluginContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
