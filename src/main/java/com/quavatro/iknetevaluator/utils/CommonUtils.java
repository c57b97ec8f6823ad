/*
 * Helpers for the evaluator: a capped append for the report queues, a connectivity check that
 * leans towards reporting a connection whenever the system cannot tell, and a two-decimal
 * formatter used by report toString.
 */
package com.quavatro.iknetevaluator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommonUtils {

    private static DecimalFormat twoDecimalFormat;

    /**
     * Keeps the queue as a window of the newest entries: if it already holds maxCount items, the
     * head (the oldest, because new items go to the tail) is removed before the append. With
     * maxCount 50, the 51st report evicts the first. A null report or queue, or maxCount of zero
     * or less, adds nothing.
     */
    public static <T> void addToList(T report, ConcurrentLinkedQueue<T> list, int maxCount) {
        if (report == null || list == null || maxCount <= 0) {
            return;
        }

        if (list.size() >= maxCount) {
            list.poll();
        }

        list.add(report);
    }

    /**
     * Returns false only when the system says there is no usable network. evaluateNetQuality uses
     * false as the first condition for OFFLINE.
     */
    public static boolean maybeConnectInternet(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            LogUtils.e("connectivityManager is null.");
            // 如果无法获取系统服务cm，则默认有网络
            return true;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 版本高于SDK 23
                Network active = cm.getActiveNetwork();
                NetworkCapabilities capabilities = null;
                if (active != null) {
                    capabilities = cm.getNetworkCapabilities(active);
                }
                // On API 23 and above the active network must have the validated capability, so a
                // network that is connected but not validated counts as no connection; a missing
                // network or missing capabilities also gives false, unlike the older branch below.
                return (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
            } else {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                // 无法获取活动网络信息时，默认有网络
                return activeNetworkInfo == null || (activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // 如果cm获取网络信息出错，则默认有网络
            return true;
        }
    }

    public static synchronized String getTwoDecimal(double number) {
        try {
            // Lazily created and shared under the class lock; DecimalFormat is not thread-safe, and the
            // catch falls back to plain String.valueOf.
            if (twoDecimalFormat == null) {
                twoDecimalFormat = new DecimalFormat("#0.00");
            }
            return twoDecimalFormat.format(number);
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }
}
