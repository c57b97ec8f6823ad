/*
 * Handles a notification-type push message on the calling thread. Empty text and text that is not
 * valid JSON are dropped. Otherwise, one click log is sent, tagged with a source code derived from
 * the channel. Each listener is then asked through dispatchNotificationMsg whether to act on the
 * message, and each listener that accepts is given the message's "link" field.
 */
package com.quavatro.ikpush.handler.notification;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {

    public static void handle(Context context, int channelType, String message) {

        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.d(TAG, String.format(Locale.US, "收到通知消息 channelType = %d, msg = %s", channelType, message));
        JSONObject jsonObject = getPushMsgJson(message);

        if(jsonObject == null){
            return;
        }
        // Tracking runs once per parsed message, before any listener is asked, whether or not a
        // listener accepts it.
        PushTrackers.sendNotifyPushClickLog(jsonObject, channelType2From(channelType));

        for (PushListener pushListener : PushFacade.getInstance().getPushListeners()) {
            if (pushListener.dispatchNotificationMsg(context, channelType, jsonObject)) {
                String link = jsonObject.optString("link");
                // An empty link skips only this listener's onNotification; the loop goes on to the
                // next listener.
                if (TextUtils.isEmpty(link)) {
                    Log.e(TAG, "收到通知类型消息 link is Empty");
                    continue;
                }
                pushListener.onNotification(context, channelType, link);
            }
        }
    }

    /**
     * Logs the parse error and returns null, which handle treats as a message to drop.
     */
    private static JSONObject getPushMsgJson(String message){
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            IKLog.e(TAG, "收到通知消息解析失败~ " +Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Maps a channel constant to the source string used for tracking; for example, the Mi channel
     * gives "1", and any unlisted value gives "0". These codes differ from the pass-through
     * mapping, where HMS is "8".
     */
    private static String channelType2From(int channelType) {
        switch (channelType) {
            case MiPushLoader.PUSH_TYPE_MI_PUSH:
                return "1";
            case HuaWeiPushLoader.PUSH_TYPE_HMS:
                return "2";
            case OppoPushLoader.PUSH_TYPE_OPPO:
                return "4";
            case VIVOPushLoader.PUSH_TYPE_VIVO:
                return "5";
            default:
                return "0";
        }
    }

    private static final String TAG = "NotificationHandler";
}
