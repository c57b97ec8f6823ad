/*
 * Turns Observer into a typed callback by casting each update argument to the JSONObject that
 * PushMsgCenter publishes.
 */
package com.wellara.conn.push;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public interface PushMsgObserver extends Observer {
    void onNewMsg(JSONObject data);

    @Override
    default void update(Observable o, Object arg) {
        onNewMsg((JSONObject) arg);
    }
}
