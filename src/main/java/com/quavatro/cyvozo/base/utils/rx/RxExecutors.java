/*
 * Runs actions on RxJava's io or computation scheduler, using a fresh worker for each call, and
 * lets each constant serve as a plain Executor. Every submit, delay and periodic call gets a
 * worker from its constant's createWorker, schedules the action on it, and returns the worker as
 * the Subscription used to cancel it. One-shot calls wrap the action so the worker unsubscribes
 * itself once the action finishes. Runnable overloads convert through RxAdapters first.
 */
package com.quavatro.cyvozo.base.utils.rx;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public enum RxExecutors implements Executor {
    Io {
        @Override
        Scheduler.Worker createWorker() {
            return Schedulers.io().createWorker();
        }
    },
    Computation {
        @Override
        Scheduler.Worker createWorker() {
            return Schedulers.computation().createWorker();
        }
    };

    public Subscription submit(Action0 action) {
        final Scheduler.Worker worker = createWorker();
        // The finally block in releasing frees the worker even if the action throws; unsubscribing
        // the returned worker before then cancels the pending run.
        worker.schedule(releasing(worker, action));
        return worker;
    }

    public Subscription submit(Runnable runnable) {
        return submit(RxAdapters.call(runnable));
    }

    public Subscription delay(Action0 action, int timeDelay, TimeUnit unit) {
        final Scheduler.Worker worker = createWorker();
        worker.schedule(releasing(worker, action), timeDelay, unit);
        return worker;
    }

    private static Action0 releasing(final Scheduler.Worker worker, final Action0 action) {
        return new Action0() {
            @Override
            public void call() {
                try {
                    action.call();
                } finally {
                    worker.unsubscribe();
                }
            }
        };
    }


    public Subscription delay(Runnable runnable, int timeDelay, TimeUnit unit) {
        return delay(RxAdapters.call(runnable), timeDelay, unit);
    }

    /**
     * Runs the action after initialDelay, then every period, in the given unit, until the returned
     * Subscription is unsubscribed.
     */
    public Subscription schedulePeriodically(Action0 action, int initialDelay, int period, TimeUnit unit) {
        final Scheduler.Worker worker = createWorker();
        // The action is not wrapped with releasing, so the worker and its repeats stay alive until
        // the caller unsubscribes it.
        worker.schedulePeriodically(action, initialDelay, period, unit);
        return worker;
    }

    public Subscription schedulePeriodically(Runnable runnable, int initialDelay, int period, TimeUnit unit) {
        return schedulePeriodically(RxAdapters.call(runnable), initialDelay, period, unit);
    }

    @Override
    public void execute(Runnable command) {
        // The Subscription is discarded, so work sent through the Executor interface cannot be
        // cancelled.
        submit(RxAdapters.call(command));
    }

    abstract Scheduler.Worker createWorker();


}
