/*
 * Makes threads for executors: each is named with a per-factory counter starting at 1, such as
 * "IOThreadPool-1", gets the daemon flag, and takes its priority once it starts.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads prefix + number and runs them at the given Android thread priority
 * (android.os.Process, for example 10 = THREAD_PRIORITY_BACKGROUND).
 */
public class InkeThreadFactory implements ThreadFactory {

    private final AtomicInteger count = new AtomicInteger();
    private final String prefix;
    private final int priority;
    private final boolean daemon;

    public InkeThreadFactory(String prefix, int priority, boolean daemon) {
        this.prefix = prefix;
        this.priority = priority;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread because Process.setThreadPriority changes the thread
                // that calls it; calling it in newThread would change the caller instead.
                Process.setThreadPriority(priority);
                runnable.run();
            }
        }, prefix + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
