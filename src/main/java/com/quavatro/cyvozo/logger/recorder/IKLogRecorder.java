/*
 * File-only logging. Each method calls IKLog.record directly, which skips the printf formatting
 * and the Logcat echo, so messages are written verbatim.
 */
package com.quavatro.cyvozo.logger.recorder;

import android.util.Log;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Records lines into IKLog's log file only, whether or not IKLog shows its log.
 */
public class IKLogRecorder {

    public static void d(String tag, String msg) {
        IKLog.record(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        IKLog.record(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        IKLog.record(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        IKLog.record(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        // Appends the stack trace after a newline, in the same layout IKLog's own throwable
        // methods use.
        IKLog.record(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }
}
