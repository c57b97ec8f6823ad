/*
 * Logging facade: the static d, e, w and i calls forward to the delegate that
 * ConnectionManager.getLogDelegate returns, and delegates implement the methods ending in an
 * underscore. Each default method does nothing, so a delegate drops any level it does not
 * override. DefaultDelegate sends all four levels to Android's Log.
 */
package com.wellara.conn.core.util;

import android.util.Log;

import com.wellara.conn.ConnectionManager;

public interface ConnLog {

    default void d_(String tag, String msg) {

    }

    default void e_(String tag, String msg, Throwable throwable) {

    }

    default void w_(String tag, String msg) {

    }

    default void i_(String tag, String msg) {

    }

    static void d(String tag, String msg) {
        ConnectionManager.getLogDelegate().d_(tag, msg);
    }

    static void e(String tag, String msg, Throwable throwable) {
        ConnectionManager.getLogDelegate().e_(tag, msg, throwable);
    }

    static void w(String tag, String msg) {
        ConnectionManager.getLogDelegate().w_(tag, msg);
    }

    static void i(String tag, String msg) {
        ConnectionManager.getLogDelegate().i_(tag, msg);
    }

    /**
     * An interface field, so it is implicitly public static final and one instance is shared by
     * all callers.
     */
    ConnLog log2Console = new DefaultDelegate();

    class DefaultDelegate implements ConnLog {

        @Override
        public void d_(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void e_(String tag, String msg, Throwable throwable) {
            Log.e(tag, msg, throwable);
        }

        @Override
        public void w_(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void i_(String tag, String msg) {
            Log.i(tag, msg);
        }
    }

}
