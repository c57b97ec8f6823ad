/*
 * Callback for each message JSON a dispatcher accepts, with ms possibly rewritten.
 */
package com.wellara.conn.core.msgcenter;

import org.json.JSONObject;

/**
 * 事件监听器
 */
public interface MsgObserver {
    void onNewMsg(JSONObject json);
}
