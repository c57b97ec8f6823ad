package com.talrivan.cupid.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** Plays Dart in tests: calls a channel the app registered and waits for the reply. */
public final class DartCalls {
    public static final Object NOT_IMPLEMENTED = "notImplemented";

    private DartCalls() {
    }

    public static final class DartError extends RuntimeException {
        public final String code;
        public final Object details;

        DartError(String code, String message, Object details) {
            super(code + ": " + message);
            this.code = code;
            this.details = details;
        }
    }

    /**
     * Calls method on channel and returns the success value, NOT_IMPLEMENTED, or throws DartError.
     * The call reaches the app as a message on the main looper, as the engine's platform thread
     * hands it on, so the main queue goes idle after it as on Android.
     */
    public static Object call(BinaryMessenger messenger, String channel, String method, Object arguments) {
        Object[] reply = new Object[2];
        new Handler(Looper.getMainLooper()).post(() -> ((DartExecutor) messenger).invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                done(reply, result, null);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                done(reply, null, new DartError(errorCode, errorMessage, errorDetails));
            }

            @Override
            public void notImplemented() {
                done(reply, NOT_IMPLEMENTED, null);
            }
        }));
        waitUntil(() -> {
            synchronized (reply) {
                return reply[1] != null;
            }
        }, "no reply to " + channel + " " + method);
        if (reply[0] instanceof DartError) {
            throw (DartError) reply[0];
        }
        return reply[0];
    }

    private static void done(Object[] reply, Object value, DartError error) {
        synchronized (reply) {
            reply[0] = error != null ? error : value;
            reply[1] = Boolean.TRUE;
        }
    }

    /** Waits until the app has sent at least count things to Dart on channel, and returns them all. */
    public static List<DartExecutor.ToDart> awaitSent(BinaryMessenger messenger, String channel, int count) {
        DartExecutor dart = (DartExecutor) messenger;
        waitUntil(() -> sentOn(dart, channel).size() >= count, "fewer than " + count + " sent on " + channel);
        return sentOn(dart, channel);
    }

    public static List<DartExecutor.ToDart> sentOn(DartExecutor dart, String channel) {
        List<DartExecutor.ToDart> on = new ArrayList<>();
        for (DartExecutor.ToDart t : dart.sentToDart()) {
            if (t.channel.equals(channel)) {
                on.add(t);
            }
        }
        return on;
    }

    /** Runs the main looper until condition holds, for 10 seconds at most. */
    public static void waitUntil(java.util.function.BooleanSupplier condition, String failure) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
