package com.quavatro.ikpush.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import io.rong.common.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers shared by the push channels: process and activity state, manifest meta-data, the
 * notification switch and a background thread for server calls.
 */
public class PushUtils {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /** True in the process named as the package, and when the system lists no process. */
    public static boolean isMainProcess(Context context) {
        String name = SystemUtils.getCurrentProcessName(context);
        return name == null || context.getPackageName().equals(name);
    }

    /**
     * The application's manifest meta-data, or null when it has none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void executeInBackground(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static boolean isNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True when the app's tasks hold no activity besides the calling one (when the caller is an
     * activity), i.e. a push click started the app cold.
     */
    public static boolean noOtherActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int activities = 0;
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            activities += task.getTaskInfo().numActivities;
        }
        return activities <= (context instanceof Activity ? 1 : 0);
    }
}
