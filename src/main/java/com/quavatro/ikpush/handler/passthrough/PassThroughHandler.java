package com.quavatro.ikpush.handler.passthrough;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.inke.InKePushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.track.PushTrackers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles passthrough messages, dropping duplicates by taskid and delivering to listeners on the
 * main thread.
 */
public class PassThroughHandler {



    public static void handle(Context context, int channelType, String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, "收到透传消息：channelType = %d, msg = %s", channelType, message));
        try {
            JSONObject payload = new JSONObject(message);

            String task = payload.optString("taskid");

            // A message without taskid cannot be deduplicated, so it is discarded.
            if (TextUtils.isEmpty(task)) {
                Log.e(TAG, "收到透传消息, task is empty");
                return;
            }

            // The same taskid may arrive on more than one channel; only the first copy is tracked
            // and delivered. Ids are kept for the process lifetime and never removed, so a reused
            // taskid is always ignored.
            if (!sTASK.add(task)) {
                Log.e(TAG, "收到重复的透传消息~");
                return;
            }
            PushTrackers.sendPushLog(context, channelType2from(channelType), payload);
            // 发送到主线程执行

            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (PushListener pushListener : PushFacade.getInstance().getPushListeners()) {
                        pushListener.onReceive(context, channelType, payload);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "收到透传消息解析失败~ " + Log.getStackTraceString(e));
        }
    }

    /**
     * Uses a different code table from the notification handler, e.g. 3 becomes "5" here but "1"
     * there.
     */
    private static String channelType2from(int channelType) {
        switch (channelType) {
            case HuaWeiPushLoader.PUSH_TYPE_HMS: {
                return "8";
            }
            case InKePushLoader.PUSH_TYPE_INKE: {
                return "3";
            }
            case MiPushLoader.PUSH_TYPE_MI_PUSH: {
                return "5";
            }
            default: {
                return "0";
            }
        }
    }

    /**
     * Synchronized because channels may deliver on different threads; the duplicate check uses the
     * atomic result of add, so only one of two near-simultaneous copies can pass.
     */
    private static Set<String> sTASK = Collections.synchronizedSet(new HashSet<String>());

    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "PassThroughHandler";
}
