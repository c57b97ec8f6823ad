/*
 * Builds push tracking records and either sends them through the shared Trackers instance or, for
 * notification clicks, stores a JSON record with PushLinkExtractor. The arrive and switch events
 * read the current notification permission through PushUtils at call time. Payload fields are read
 * with optString, so a missing key becomes an empty string.
 */
package com.quavatro.ikpush.track;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talrivan.cupid.push.PushLinkExtractor;
import com.quavatro.ikpush.track.entity.TrackPushArrive;
import com.quavatro.ikpush.track.entity.TrackPushSwitchMoni;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTrackers {
    private final static String TAG = "PushTrackers";

    public static void sendPushSwitchStatus(Context context) {
        TrackPushSwitchMoni trackPushSwitchMoni = new TrackPushSwitchMoni();
        // Sent as the strings on and off, while sendPushLog reports the same check as 1 and 0.
        trackPushSwitchMoni.status = PushUtils.isNotificationsEnabled(context) ? "on" : "off";
        Trackers.getInstance().sendTrackData(trackPushSwitchMoni, "push_switch_moni", "action", false);
    }

    public static void sendPushLog(Context context, String source, JSONObject payload) {
        TrackPushArrive arrive = new TrackPushArrive();
        arrive.action = "1";
        arrive.msgtime = payload.optString("timestamp");
        arrive.source = source;
        arrive.task_id = payload.optString("taskid");
        // Local send time in milliseconds, separate from msgtime, which is copied from the
        // payload.
        arrive.timestamp = String.valueOf(System.currentTimeMillis());
        arrive.type = payload.optString("type");
        arrive.notify_enabled = PushUtils.isNotificationsEnabled(context) ? "1" : "0";
        arrive.busi_type = payload.optString("busi_type");
        Trackers.getInstance().sendTrackData(arrive, "push_arrive", "action", false);
    }

    public static void sendNotifyPushClickLog(JSONObject jsonObject, String channelId) {
        String link = jsonObject.optString("link");
        // 转义 "/" 与 ":"，例如 fx:123 替换成 fx%3A123
        link = link.replace("/", "%2F").replace(":", "%3A");
        try {
            JSONObject stashObj = new JSONObject();
            stashObj.put("msgtime", jsonObject.optString("timestamp"));
            stashObj.put("target", link);
            stashObj.put("task_id", jsonObject.optString("taskid"));
            stashObj.put("type", jsonObject.optString("type"));
            stashObj.put("busi_type", jsonObject.optString("busi_type"));
            stashObj.put("is_notify", 1); // 用于区分通知推送和透传推送
            stashObj.put("notify_channel", channelId); // 用来区分通知推送id
            stashObj.put("brand", Build.BRAND);
            stashObj.put("model", Build.MODEL);
            stashObj.put("incremental", Build.VERSION.INCREMENTAL);
            // The record is handed over as a JSON string instead of being sent here; a null
            // channelId leaves notify_channel out, since org.json put with a null value removes
            // the mapping.
            PushLinkExtractor.getInstance().setPushTrackerData(stashObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
    }
}
