/*
 * Builds the app's own executor type.
 */
package com.quavatro.cyvozo.base.utils.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class AndroidExecutors {

    private AndroidExecutors() {
    }

    /**
     * Exactly nThreads threads; further tasks wait in an unbounded queue.
     */
    public static InkeThreadPoolExecutor newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
        // The zero keep-alive has no effect, since core threads do not time out by default and
        // this pool never grows past its core size.
        return new InkeThreadPoolExecutor(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
    }
}
