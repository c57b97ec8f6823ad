/*
 * Single process-wide hub that fans incoming message packets out to registered observers. Each
 * registration wraps an observer and its ev and tp patterns in a dispatcher. publishNewMsg parses
 * the packet text, applies the caller's filter, reads ev from the nested b object and hands the ms
 * array to every dispatcher in registration order.
 */
package com.wellara.conn.core.msgcenter;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import xin.banana.base.Predicate;

/**
 * 消息中心, 管理消息的分发.
 */
public class MsgCenter {
    private List<MsgDispatcher> dispatcherList;

    private static final MsgCenter outInstance = new MsgCenter();

    public static MsgCenter getInstance() {
        return outInstance;
    }

    private MsgCenter() {
        // A copy-on-write list lets observers register or unregister during a dispatch without a
        // ConcurrentModificationException.
        dispatcherList = new CopyOnWriteArrayList<>();
    }

    public void registerMsgObserver(String ev, String tp, MsgObserver observer) {
        MsgDispatcher dispatcher = new MsgDispatcher(ev, tp, observer);
        dispatcherList.add(dispatcher);
    }

    public void unregisterMsgObserver(MsgObserver observer) {
        // Every dispatcher holding this exact observer instance is removed, so an observer
        // registered under several patterns is fully detached.
        for (MsgDispatcher dispatcher : dispatcherList) {
            if (dispatcher.msgObserver == observer) {
                dispatcherList.remove(dispatcher);
            }
        }
    }

    public final void publishNewMsg(InkeProtocol data, Predicate<JSONObject> filterFun) {

        ConnUtils.parseJson(data.text, json -> {
            if (filterFun.test(json)) {
                dispatcherMsg(json);
            } else {
                ConnLog.i("MsgCenter", "发现gid不一致的消息");
            }
        });

    }

    private void dispatcherMsg(JSONObject json) {
        String ev = getEv(json);
        JSONArray msArray = json.optJSONArray("ms");
        for (MsgDispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(ev, msArray, json);
        }
    }

    private static String getEv(JSONObject json) {
        JSONObject bJson = json.optJSONObject("b");
        if (bJson == null) {
            return "";
        }
        return bJson.optString("ev");
    }

}
