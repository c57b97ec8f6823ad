/*
 * Wraps a MethodChannel.Result and posts each reply to the main looper, so replies produced on
 * background threads reach Flutter from the main thread.
 */
package com.talrivan.network.talrivan_network;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * Hands a reply to the wrapped result on the main thread, whatever thread it comes from.
 */
public class MethodResultWrapper implements MethodChannel.Result {
    private final MethodChannel.Result methodResult;
    /**
     * Every reply is posted, even from the main thread. It is therefore delivered on a later loop
     * pass, not inside the caller's stack.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MethodResultWrapper(MethodChannel.Result result) {
        methodResult = result;
    }

    @Override
    public void success(final Object result) {
        handler.post(() -> methodResult.success(result));
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        handler.post(() -> methodResult.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        handler.post(methodResult::notImplemented);
    }
}
