/*
 * Stand-in for the Shuzilm device-id SDK (cn.shuzilm.core.Main), which is not served by a registry
 * and whose id service cannot be reached here. Plain: the device id (smid) is one random id per
 * install, kept in the SDK's own preferences; the open anonymous id (OAID) comes from the vendor's
 * id service, which this host has none of, so it is answered as "" (unsupported). Answers come
 * later, on the main thread, as the SDK's callbacks do; before init no device id is given.
 */
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Main {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, String> sConfig = new HashMap<>();
    private static String sKey;

    private Main() {
    }

    public static void init(Context context, String key) {
        sKey = key;
    }

    public static void setConfig(String key, String value) {
        sConfig.put(key, value);
    }

    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        String id = null;
        if (sKey != null) {
            SharedPreferences prefs = context.getSharedPreferences("shuzilm_core", Context.MODE_PRIVATE);
            id = prefs.getString("query_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("query_id", id).apply();
            }
        }
        answer(listener, id);
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        answer(listener, "");
    }

    public static void getHMSOpenAnmsID(Context context, Listener listener) {
        answer(listener, "");
    }

    private static void answer(Listener listener, String value) {
        sMainHandler.post(() -> listener.handler(value));
    }
}
