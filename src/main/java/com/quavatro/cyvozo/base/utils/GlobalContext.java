package com.quavatro.cyvozo.base.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the application and its context for code that has no context of its own. Both are null
 * until the application sets them.
 */
public class GlobalContext {

    private static volatile Context appContext;
    private static volatile Application application;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static PackageManager getPackageManager() {
        return appContext.getPackageManager();
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static ContentResolver getContentResolver() {
        return appContext.getContentResolver();
    }
}
