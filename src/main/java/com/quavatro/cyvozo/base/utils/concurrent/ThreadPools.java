package com.quavatro.cyvozo.base.utils.concurrent;

import android.os.HandlerThread;
import android.os.Process;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared background threads, each made on first use.
 */
public final class ThreadPools {

    /**
     * For blocking IO: a thread per waiting task, idle threads end after a minute.
     */
    public static final Supplier<InkeThreadPoolExecutor> IO_THREAD_POOL = Suppliers.synchronizedSupplier(
            Suppliers.memoize(new Supplier<InkeThreadPoolExecutor>() {
                @Override
                public InkeThreadPoolExecutor get() {
                    return new InkeThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new InkeThreadFactory("IOThreadPool-", Process.THREAD_PRIORITY_BACKGROUND, true));
                }
            }));

    /**
     * One started background thread with a looper, for short jobs posted through a Handler.
     */
    public static final Supplier<HandlerThread> LIGHT_WORK_BG_THREAD = Suppliers.synchronizedSupplier(
            Suppliers.memoize(new Supplier<HandlerThread>() {
                @Override
                public HandlerThread get() {
                    HandlerThread thread = new HandlerThread("LightWorkBgThread", Process.THREAD_PRIORITY_BACKGROUND);
                    thread.start();
                    return thread;
                }
            }));

    private ThreadPools() {
    }
}
