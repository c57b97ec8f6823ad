/*
 * Pairs one observer with ev and tp patterns, where * matches anything, and decides which parts of
 * a message reach it. A message without sub-messages is matched on ev alone with an empty tp.
 * Otherwise each matching ms entry is delivered in a separate callback.
 */
package com.wellara.conn.core.msgcenter;

import android.text.TextUtils;
import android.util.Log;

import com.wellara.conn.core.util.ConnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息的分发器.
 */
public class MsgDispatcher {

    private static final String TAG = "MsgDispatcher";

    public String ev;
    public String tp;
    public MsgObserver msgObserver;

    public MsgDispatcher(String ev, String tp, MsgObserver msgObserver) {
        this.ev = ev;
        this.tp = tp;
        this.msgObserver = msgObserver;
    }

    private boolean accept(String ev, String tp) {
        // TextUtils.equals treats two nulls as equal, so a null pattern matches only a null value.
        boolean evAccept = TextUtils.equals(this.ev, "*") || TextUtils.equals(this.ev, ev);
        boolean tpAccept = TextUtils.equals(this.tp, "*") || TextUtils.equals(this.tp, tp);
        return evAccept && tpAccept;
    }

    /**
     * 支持tp的匹配, 将ms拆分后逐条回调匹配的子消息.
     *
     * @apiNote 消息对象是被复用的, 其上的ms会被拆分后的子消息覆盖
     */
    public void dispatch(String ev, JSONArray msArray, JSONObject json) {
        if (msArray == null || msArray.length() < 1) {
            if (accept(ev, "")) {
                msgObserver.onNewMsg(json);
            }
            return;
        }
        int len = msArray.length();
        for (int i = 0; i < len; ++i) {
            // A non-object element gives null here and is skipped.
            JSONObject subMsg = msArray.optJSONObject(i);
            if (subMsg == null) {
                continue;
            }
            String subTp = subMsg.optString("tp");
            if (!accept(ev, subTp)) {
                continue;
            }

            // 拆ms
            JSONArray newMsArray = new JSONArray();
            newMsArray.put(subMsg);
            try {
                // Example: with ms [A, B] and only B matching, the observer sees ms [B]. The JSON
                // is not restored afterwards, so later dispatchers receive the rewritten object,
                // although they still get the original array as msArray.
                json.put("ms", newMsArray);
            } catch (JSONException e) {
                ConnLog.w(TAG, "更新ms失败 -> " + Log.getStackTraceString(e));
            }
            msgObserver.onNewMsg(json);
        }

    }
}
