/*
 * Routes ConnLog output: error, warning and info go to IKLog, and debug goes to Android's Log.
 * Errors carry the throwable's stack trace as text from Log.getStackTraceString.
 */
package com.wellara.conn.adapter.config;

import android.util.Log;

import com.wellara.conn.core.util.ConnLog;
import com.quavatro.cyvozo.logger.IKLog;

public class ConnFileLog implements ConnLog {

    @Override
    public void e_(String tag, String msg, Throwable e) {
        IKLog.e(tag, "%s, exception: %s", msg, Log.getStackTraceString(e));
    }

    @Override
    public void w_(String tag, String msg) {
        IKLog.w(tag, msg);
    }

    @Override
    public void i_(String tag, String msg) {
        IKLog.i(tag, msg);

    }

    @Override
    public void d_(String tag, String msg) {
        Log.d(tag, msg);

    }
}
