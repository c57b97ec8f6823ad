/*
 * Holds the Application in a volatile static field. getAppContext returns null until setAppContext
 * has been called.
 */
package com.obronix.common.baselibcomponent.util;

import android.app.Application;

public class NvwaGlobalContext {
    private static volatile Application appContext;


    public static Application getAppContext() {
        return appContext;
    }

    public static void setAppContext(Application appContext) {
        NvwaGlobalContext.appContext = appContext;
    }


}
