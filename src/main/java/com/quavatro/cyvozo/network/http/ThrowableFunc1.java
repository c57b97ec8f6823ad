/*
 * Logs each throwable's stack trace under the IKNetwork tag, then lets throwableCall produce the
 * value that replaces the error.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.functions.Func1;

public abstract class ThrowableFunc1<R> implements Func1<Throwable, R> {
    @Override
    public R call(Throwable throwable) {
        final String tag = "IKNetwork";
        Log.e(tag, Log.getStackTraceString(throwable));
        return throwableCall(throwable);
    }
    public abstract R throwableCall(Throwable throwable);
}
