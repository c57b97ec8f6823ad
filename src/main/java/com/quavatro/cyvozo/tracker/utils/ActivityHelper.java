/*
 * Singleton that finds the process Application, hands it to IKLifecycleMonitor, and answers
 * foreground or background questions through that monitor.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.app.Application;
import android.content.Context;

import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.cyvozo.logger.IKLog;

/**
 * 全局 Application相关的操作
 */
public class ActivityHelper {

    private static final String TAG = "ActivityHelper";

    private static final ActivityHelper sInstance = new ActivityHelper();

    private ActivityHelper() {
    }

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    /**
     * Tries three sources in order and stops at the first Application: the argument, its
     * getApplicationContext, then the reflective lookup; if all fail, including for a null
     * argument, the monitor is left uninitialized.
     */
    public void initIfNeed(Context applicationContext) {

        if (applicationContext instanceof Application) {
            IKLifecycleMonitor.getInstance().init(((Application) applicationContext));
            return;
        }

        if (applicationContext != null) {

            applicationContext = applicationContext.getApplicationContext();

            if (applicationContext instanceof Application) {
                IKLifecycleMonitor.getInstance().init(((Application) applicationContext));
                return;
            }
        }

        Application app = getApplication();

        if (app != null) {
            IKLifecycleMonitor.getInstance().init(app);
        }
    }

    /**
     * Calls the hidden static ActivityThread.currentApplication by reflection; any Throwable is
     * swallowed and logged as an error, while a null returned without error goes back unlogged.
     */
    private Application getApplication() {
        try {
            return ((Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null, (Object[]) null));
        } catch (Throwable ignored) {
        }
        IKLog.e(TAG, "无法通过反射获取Application", new Object[0]);
        return null;
    }

    /**
     * Delegates to the monitor without checking whether initIfNeed reached it.
     */
    public boolean isBackground() {
        return IKLifecycleMonitor.getInstance().isBackground();
    }
}
