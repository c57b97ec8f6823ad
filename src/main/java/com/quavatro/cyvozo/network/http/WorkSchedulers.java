/*
 * Exposes one lazily created Rx scheduler that runs work on the looper of the shared light
 * background thread.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class WorkSchedulers {

    private static final AtomicReference<WorkSchedulers> INSTANCE = new AtomicReference<>();

    private static WorkSchedulers getInstance() {
        // Lock-free lazy initialization: racing threads may each build an instance, but
        // compareAndSet stores only the first one, and the others loop and return that stored
        // instance.
        for (; ; ) {
            WorkSchedulers instance = INSTANCE.get();
            if (instance != null) {
                return instance;
            }
            instance = new WorkSchedulers();
            if (INSTANCE.compareAndSet(null, instance)) {
                return instance;
            }
        }
    }


    private final Scheduler workThreadScheduler;

    private WorkSchedulers() {
        workThreadScheduler = AndroidSchedulers.from(ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper());
    }

    public static Scheduler workThread() {
        return getInstance().workThreadScheduler;
    }

}
