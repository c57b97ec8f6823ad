package com.obronix.common.core.common_plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, where channel calls to Dart belong.
 */
public class MainThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
