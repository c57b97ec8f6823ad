/*
 * Wraps a Runnable in an RxJava Action0 whose call() runs it, for the Runnable overloads.
 */
package com.quavatro.cyvozo.base.utils.rx;

import rx.functions.Action0;

class RxAdapters {
    private RxAdapters() {

    }

    public static Action0 call(final Runnable runnable) {
        return new Action0() {
            @Override
            public void call() {
                runnable.run();
            }
        };
    }
}
