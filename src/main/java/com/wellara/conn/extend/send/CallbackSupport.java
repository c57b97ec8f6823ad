/*
 * Strategy for stamping an id into an outgoing message and recognizing the reply to it.
 */
package com.wellara.conn.extend.send;

import org.json.JSONObject;

public interface CallbackSupport {

    void addMsgId(Msg msg, String msgId);

    boolean isBusinessResponse(Msg msg, JSONObject response);

}
