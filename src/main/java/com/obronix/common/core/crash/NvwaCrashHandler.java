/*
 * Installs itself as the process-wide default handler for uncaught exceptions, logs each one with
 * its thread's name, and then passes it to the default handler it replaced. Until init runs, it
 * catches nothing.
 */
package com.obronix.common.core.crash;

import android.content.Context;

import com.quavatro.cyvozo.logger.IKLog;

/**
 * Logs an uncaught exception and hands it on to the handler that was there before.
 */
public class NvwaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final NvwaCrashHandler INSTANCE = new NvwaCrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static NvwaCrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Skips a second install, because capturing itself as previous would make
        // uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        IKLog.e("NvwaCrashHandler", "uncaught exception in %s: %s", thread.getName(), throwable);
        // With no earlier handler the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
