/*
 * Rx subscriber that ignores values and completion and logs any error under the "IKSpine" tag,
 * wrapped in an exception that carries the message given at construction so the log names the
 * failing pipeline.
 */
package com.cyvozo.gift.spine.ui;

import android.util.Log;

import rx.Subscriber;

public class DefaultSubscriber<T> extends Subscriber<T> {

    private String errorMessage = "";
    private DefaultSubscriber() {
    }

    public DefaultSubscriber(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.e("IKSpine", Log.getStackTraceString(new InkeSubscriberException(errorMessage, e)));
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
