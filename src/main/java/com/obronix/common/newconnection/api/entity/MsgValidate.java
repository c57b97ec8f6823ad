/*
 * Checks whether a JSON message belongs to a given live id, accepting either an exact match or the
 * id "0".
 */
package com.obronix.common.newconnection.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class MsgValidate {
    private static final String LIVE_ID_FULL_STATION_RADIO = "0";

    private MsgValidate() {

    }

    public static boolean isLiveIdValid(JSONObject msg, String liveId) {
        if (msg == null) {
            return false;
        }

        String validLiveId = getLiveId(msg);
        if (TextUtils.equals(validLiveId, liveId) || TextUtils.equals(validLiveId, LIVE_ID_FULL_STATION_RADIO)) {
            return true;
        }
        return false;
    }

    /**
     * A missing liveid key defaults to "0", so with liveId "123" the message {} passes,
     * {"liveid":"123"} passes and {"liveid":"456"} fails.
     */
    public static String getLiveId(JSONObject msg) {
        return msg.optString("liveid", LIVE_ID_FULL_STATION_RADIO);
    }
}
