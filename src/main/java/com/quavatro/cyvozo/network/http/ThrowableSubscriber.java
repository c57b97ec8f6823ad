/*
 * Subscriber that ignores completion. On error it logs the stack trace under the IKNetwork tag and
 * calls onThrowable, which receives no error details.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

public abstract class ThrowableSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        final String tag = "IKNetwork";
        Log.e(tag, Log.getStackTraceString(e));
        onThrowable();
    }


    protected abstract void onThrowable();
}
