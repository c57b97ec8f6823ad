/*
 * Reads two global settings, developer options and USB debugging, and reports each as a boolean.
 * The private initCheck can also register one RlDevContentObserver on both setting URIs, and the
 * private disposeCheck unregisters it. These two work as a pair through the static field:
 * disposeCheck removes whichever observer initCheck stored last. Exceptions are swallowed
 * everywhere, so a failed read reports false and a failed registration does nothing.
 */
package com.talrivan.cupid.aitiblack;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

public class RlDevCheck {

    /**
     * Holds the observer that disposeCheck will unregister. Each initCheck call replaces it.
     */
    private static RlDevContentObserver customContentObserver;

    private static void initCheck(Application application) {
        // 获取解析者
        try {
            ContentResolver resolver = application.getContentResolver();
            // The new Handler() is bound to the calling thread's Looper, so initCheck needs a
            // thread that has one. The try block also catches the exception thrown when that
            // Looper is missing.
            customContentObserver = new RlDevContentObserver(application, new Handler());
            // 注册内容观察者
            resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED), true, customContentObserver);
            resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.ADB_ENABLED), true, customContentObserver);
        }catch (Exception e) {
            // ignore
        }

    }

    private static void disposeCheck(Application application) {
        try {
            ContentResolver resolver = application.getContentResolver();
            // 注销内容观察者
            resolver.unregisterContentObserver(customContentObserver);
        } catch (Exception e) {
            // ignore
        }

    }

    public static boolean checkDevelopment(Context context) {
        // 检查项是否开启
        try {
            ContentResolver resolver = context.getContentResolver();
            // The default of 0 is used when the setting is absent. Only the exact value 1 counts
            // as enabled, so a stored 2 returns false.
            int devFlag = Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            if (devFlag == 1) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    public static boolean checkAdb(Context context) {
        // 检查项是否开启
        try {
            ContentResolver resolver = context.getContentResolver();
            // This uses the same rule as checkDevelopment: a missing setting reads as 0, and only
            // 1 returns true.
            int devFlag = Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0);
            if (devFlag == 1) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

}
