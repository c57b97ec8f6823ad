package com.quavatro.cyvozo.network.http;

import android.util.Log;

import rx.Subscriber;

/**
 * Subscriber that ignores values and logs errors with the message it was given.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    private String errorMessage = "";

    public DefaultSubscriber(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKNetwork", Log.getStackTraceString(new InkeSubscriberException(errorMessage, e)));
    }

    @Override
    public void onNext(T t) {

    }

    public static class InkeSubscriberException extends RuntimeException {
        public InkeSubscriberException(String str, Throwable e) {
            super(str, e);
        }
    }
}
