/*
 * Defines the connection operations callers use: init, start and stop, sending JSON, and
 * registering message, connection-state and subscription observers. Implementations supply only
 * the raw sendCallbackImpl. The default send-with-callback wraps the caller's callback so that a
 * server error carried inside an otherwise successful reply reaches the caller as a failure.
 */
package com.obronix.common.core.third;

import android.app.Application;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.extend.send.Callback;

import org.json.JSONObject;

public interface ConnectionInterface {

    void init(Application application, long uid, String ckId, ConnStateObserver connStateObserver);

    void start(long uid);

    void stop();

    void send(JSONObject data);

    /**
     * The request always goes to sendCallbackImpl, even when callback is null; a null callback
     * only means no result is reported.
     */
    default void send(JSONObject data, Callback callback) {
        sendCallbackImpl(data, new Callback() {

            @Override
            public void onFail(int code, Throwable e) {
                if (callback != null) {

                    callback.onFail(code, e);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {

                if (callback != null) {

                    if (object != null) {
                        // A reply such as {"b":{"err":5,"c":"busy"}} ends as onFail(5,
                        // Throwable("busy")). A reply with no "b" object, or with err 0 or
                        // missing, passes to onSuccess unchanged.
                        JSONObject jsonObjectB = object.optJSONObject("b");
                        if (jsonObjectB != null) {
                            int err = jsonObjectB.optInt("err");
                            String err_msg = jsonObjectB.optString("c");

                            if (err != 0) {
                                // This calls the wrapper's own onFail, which forwards to the
                                // caller; the return keeps onSuccess from also firing.
                                onFail(err, new Throwable(null != err_msg ? err_msg : ""));
                                return;
                            }
                        }
                    }

                    callback.onSuccess(object);
                }
            }
        });
    }

    void sendCallbackImpl(JSONObject data, Callback callback);

    void registerMsgDataCenterObserver(MsgObserver msgObserver);

    void unregisterMsgDataCenterObserver(MsgObserver msgObserver);

    void registerMsgDataCenterObserver(String tid, String pushInfo, MsgObserver msgObserver);

    void registerConnStateObserver(ConnStateObserver connStateObserver);

    void unRegisterConnStateObserver(ConnStateObserver connStateObserver);

    void subscribe(String subscribeKey);

    void unsubscribe(String unsubscribeKey);

    void startRefreshConfig();

    void setConnRefreshConfigData(Application application, String udid, int liveId, String userId, ConnStateObserver connStateObserver);
}
