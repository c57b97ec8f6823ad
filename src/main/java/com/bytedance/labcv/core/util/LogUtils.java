package com.bytedance.labcv.core.util;

import android.util.Log;

/**
 * Log lines of the effect layer, under one tag.
 */
public final class LogUtils {
    private static final String TAG = "LabCV";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
