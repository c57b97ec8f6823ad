/*
 * Static helpers for the connection layer: argument and state checks that throw unchecked
 * exceptions, JSON dispatch, a shared 16-bit sequence counter, time and random helpers, MD5, Netty
 * channel teardown and a per-connection client id cache. The sequence counter and the client id
 * map are static state, guarded by synchronized methods.
 */
package com.wellara.conn.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.InkeNettyHandler;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.cyvozo.tracker.utils.Hex;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xin.banana.base.Consumer;

public class ConnUtils {

    /**
     * Package-private counter behind genSeq, changed there under the class lock.
     */
    static int seq;
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final LongSparseArray<String> sClientIdMap = new LongSparseArray<>();

    private ConnUtils() {

    }

    /**
     * Throws IllegalArgumentException with no message; the UInt factories use it for range
     * failures.
     */
    public static void checkArgument(boolean express) {
        if (!express) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean express) {
        if (!express) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean express, String msg) {
        if (!express) {
            throw new IllegalStateException(msg);
        }
    }

    public static boolean isChannelActive(ChannelHandlerContext ctx) {
        return ctx != null && ctx.channel().isActive();
    }


    public static <T> void foreach(Iterable<? extends T> iterable, Consumer<T> consumer) {
        for (T t : iterable) {
            consumer.accept(t);
        }
    }

    public static void parseJson(String text, Consumer<JSONObject> consumer) {
        // Null or empty text is ignored, and the consumer is not called.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (ConnectionManager.isStrictMode()) {
            // In strict mode, text that starts with neither [ nor { fails with
            // IllegalStateException before any parsing.
            checkState(text.startsWith("[") || text.startsWith("{"));
        }
        try {
            // A top-level array delivers each element as a separate object.
            if (text.startsWith("[")) {
                dispatchArray(consumer, new JSONArray(text));
            } else {

                JSONObject jsonObject = new JSONObject(text);
                // a "bus_buf" array is dispatched element by element
                JSONArray jsonArray = jsonObject.optJSONArray("bus_buf");
                if (jsonArray != null) {
                    dispatchArray(consumer, jsonArray);
                } else {
                    consumer.accept(jsonObject);
                }
            }
        } catch (JSONException e) {
            // Elements already passed to the consumer stay delivered; outside strict mode the
            // error is only logged.
            ConnLog.e("MsgCenter", "parseJson", e);
            if (ConnectionManager.isStrictMode()) {
                throw new RuntimeException("impossible", e);
            }

        }
    }

    private static void dispatchArray(Consumer<JSONObject> consumer, JSONArray jsonArray) throws JSONException {
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            // getJSONObject throws JSONException for an element that is not an object, and
            // parseJson catches it.
            consumer.accept(jsonArray.getJSONObject(i));
        }
    }

    public synchronized static UInt16 genSeq() {
        // seq is an int and turns negative after Integer.MAX_VALUE; the check below resets it to
        // 0.
        seq++;
        if (seq < 0) {
            seq = 0;
        }

        // Modulo 0xFFFF keeps results in 0..65534: seq 65534 gives 65534, 65535 gives 0 and 65536
        // gives 1.
        return UInt16.of(seq % UInt16.UINT16_MAX);
    }

    public static long nowInMills() {
        // elapsedRealtime counts from boot, includes deep sleep and ignores wall-clock changes, so
        // differences between readings work as delays.
        return SystemClock.elapsedRealtime();
    }

    public static String genRandomStr(int n) {
        StringBuilder builder = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn uniformly from the 26 lowercase letters; n of 0 gives an
            // empty string.
            builder.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }

        return builder.toString();
    }

    public static String md5(String raw) {
        // getBytes with no argument uses the platform's default charset.
        return Hex.encodeHexString(getMd5Digest().digest(raw.getBytes()));
    }

    private static MessageDigest getMd5Digest() {
        try {
            // A new MessageDigest is made on each call, since a digest holds state between
            // updates.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The checked NoSuchAlgorithmException is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    public static void cancelFuture(Future<?> future) {
        if (future != null && !future.isDone()) {
            // cancel(true) interrupts the task if it is already running; null or finished futures
            // are left alone.
            future.cancel(true);
        }
    }

    public static void closeChannel(ChannelFuture future, final String tag) {
        final Channel oldChannel = future.channel();
        if (oldChannel == null) {
            return;
        }

        ChannelPipeline pipeline = oldChannel.pipeline();
        // The library's own handlers are removed first, so they get no events from the disconnect
        // and close below.
        clearPipeline(pipeline);
        try {
            // Both calls are asynchronous; the listeners only log the outcome, and nothing waits
            // for them.
            oldChannel.disconnect().addListener(disconnectFuture -> ConnLog.d(tag, "disconnect future finish: " + disconnectFuture));
            oldChannel.close().addListener(closeFuture -> ConnLog.d(tag, "close future finish:" + closeFuture));
        } catch (Exception e) {
            e.printStackTrace();
            ConnLog.e(tag, "closeChannel", e);

        }
    }

    public static void clearPipeline(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }

        // Names are copied to an array first, so removals do not disturb the loop.
        String[] names = pipeline.names().toArray(new String[0]);
        for (String name : names) {
            // Only InkeNettyHandler instances are removed; other handlers stay in the pipeline.
            if (pipeline.get(name) instanceof InkeNettyHandler) {
                pipeline.remove(name);
            }
        }
    }

    public static int randInt(int start, int bound) {
        checkArgument(start >= 0);
        checkArgument(bound > 0);
        checkArgument(bound > start);
        Random random = new Random();
        // The result lies in [start, bound); for example, randInt(3, 10) returns 3 to 9.
        return start + random.nextInt(bound - start);
    }

    public static byte[] str2Bytes(String str) {
        return str.getBytes(InkeProtocol.ENCODING);
    }

    public static String bytes2Str(byte[] bytes) {
        return new String(bytes, InkeProtocol.ENCODING);
    }

    public static boolean isArrayEmpty(byte[] array) {
        return array == null || array.length <= 0;
    }

    public static boolean isSuccess(InkeProtocol protocol) {
        // Throws NullPointerException if rescode is null.
        return protocol.rescode.equals(ResCode.SUCCESS);
    }


    public static synchronized String getClientId(long connID) {
        // The id is built once per connID and then reused; nothing in this class removes entries.
        String clientId = sClientIdMap.get(connID);
        if (clientId != null) {
            return clientId;
        } else {
            StringBuilder builder = new StringBuilder();
            // Format: wall-clock millis, '#', uptime millis, '@', connID, '$', random int.
            builder.append(System.currentTimeMillis()).append('#').append(SystemClock.elapsedRealtime()).append('@')
                .append(connID).append('$').append(new Random().nextInt());
            String uniqID = builder.toString();

            sClientIdMap.put(connID, uniqID);
            return uniqID;
        }
    }


    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) InKeConnFacade.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager counts as offline.
            if (cm == null) {
                return false;
            }

            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            return activeNetInfo != null && activeNetInfo.isConnected();
        } catch (Exception e) {
            // Any failure, including a missing context, reports offline.
            return false;
        }
    }


    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {

        }
    }
}
