/*
 * Matches replies by id: the message id is written into the nested "b" object of the outgoing
 * JSON, and a response counts as the reply when its "b" object carries the same id.
 */
package com.wellara.conn.extend.send;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultCallbackSupport implements CallbackSupport {

    static final DefaultCallbackSupport outInstance = new DefaultCallbackSupport();

    private void putId(String id, JSONObject response) {
        JSONObject b = response.optJSONObject("b");
        if (b != null) {
            try {
                b.put("id", id);
            } catch (JSONException e) {
                // put only throws for a null key or a non-finite number, neither possible with
                // "id" and a String.
                throw new RuntimeException("impossible", e);
            }
        }
    }

    private String getId(JSONObject response) {
        JSONObject b = response.optJSONObject("b");
        if (b != null) {
            return b.optString("id");
        }
        return null;
    }

    @Override
    public void addMsgId(Msg msg, String msgId) {
        // If data has no "b" object, nothing is stamped, and the peer has no id to echo back.
        putId(msgId, msg.data);
    }

    @Override
    public boolean isBusinessResponse(Msg msg, JSONObject response) {
        // A response without "b" yields null, which matches only a message whose id is null.
        return TextUtils.equals(msg.id, getId(response));
    }
}
