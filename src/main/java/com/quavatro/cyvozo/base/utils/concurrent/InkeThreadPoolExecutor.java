/*
 * Passes every argument straight to ThreadPoolExecutor and adds no behaviour, so tasks beyond what
 * the queue and maximum size allow are refused by the default abort policy.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's thread pool type.
 */
public class InkeThreadPoolExecutor extends ThreadPoolExecutor {

    public InkeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }
}
