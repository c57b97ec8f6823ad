/*
 * Splits a long-connection envelope into its "ms" items, parses each into a MsgItemResEntity
 * stamped with the envelope's liveid, and passes each item with the event name to every registered
 * ConnMsgListener.
 */
package com.obronix.common.newconnection.api;

import android.util.Log;

import com.google.gson.Gson;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnMsgObserver extends BaseMsgObserver {
    private static final String TAG = "LiveRoomMsgObserver";
    private List<ConnMsgListener> mLiveRoomMsgListener = new ArrayList<>();
    private Gson mGson = new Gson();

    /**
     * Envelopes with an empty event or null JSON are dropped before any parsing.
     */
    @Override
    public void onMessage(String event, JSONObject json) {
        if (StringUtils.isEmpty(event) || json == null) {
            return;
        }

        Log.d(TAG, "event: " + event + ", json: " + json);
        handlePubMsg(event, json);
    }

    /**
     * With the sample envelope, holding one item and liveid "100106", each listener gets one call
     * with event "s.m" and a model whose liveid is "100106"; an envelope without an "ms" array
     * produces no calls.
     */
    private void handlePubMsg(String event, JSONObject json) {
        try {
            JSONArray msgs = json.optJSONArray("ms");
            if (msgs != null) {
                for (int i = 0; i < msgs.length(); ++i) {
                    // A non-object element gives null and is skipped.
                    Object item = msgs.get(i);
                    JSONObject jsonObject = item instanceof JSONObject ? (JSONObject) item : null;
                    if (jsonObject != null) {
                        // One model per item, shared by all listeners for that item.
                        MsgItemResEntity model = mGson.fromJson(jsonObject.toString(), MsgItemResEntity.class);
                        model.liveid = json.optString("liveid");
                        Log.d(TAG, "mLiveRoomMsgListener listener count = " + mLiveRoomMsgListener.size());
                        for (ConnMsgListener listener : mLiveRoomMsgListener) {
                            Log.d(TAG, "mLiveRoomMsgListener listener = " + listener);
                            listener.onHandleMessage(event, model);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining items of this envelope.
            e.printStackTrace();
        }
    }

    /**
     * A listener already present by equals is ignored; listeners are notified in registration
     * order.
     */
    public void registerListener(ConnMsgListener listener) {
        if (mLiveRoomMsgListener.contains(listener)) {
            Log.d(TAG, "registerCarouselRoomMsgListener listener is existed..");
            return;
        }
        mLiveRoomMsgListener.add(listener);
    }

    public void unRegisterListener(ConnMsgListener listener) {
        mLiveRoomMsgListener.remove(listener);
    }

    public void clearAllListener() {
        mLiveRoomMsgListener.clear();
    }
}
