/*
 * Static logging shortcuts that forward each message to IKLog under one fixed tag; v writes at
 * info level, the same as i.
 */
package com.wellara.core.network.utils;

import com.quavatro.cyvozo.logger.IKLog;

public class NetworkLogger {
    private static final String TAG = "IKBaseNetwork";

    public static void v(String msg) {
        IKLog.i(TAG, msg);
    }

    public static void d(String msg) {
        IKLog.d(TAG, msg);
    }

    public static void i(String msg) {
        IKLog.i(TAG, msg);
    }

    public static void w(String msg) {
        IKLog.w(TAG, msg);
    }

    public static void e(String msg) {
        IKLog.e(TAG, msg);
    }
}
