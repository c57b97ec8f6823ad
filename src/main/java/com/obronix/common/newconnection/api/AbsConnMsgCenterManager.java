/*
 * Receives raw long-connection JSON messages from the connection service, lets a subclass filter
 * them, and republishes each kept one as a pooled ConnMessage to its Observable observers. The
 * constructor installs a ConnectionInterface that routes listener registration here, registers the
 * message observer with the service, and creates the ConnMsgObserver that fans messages out to
 * ConnMsgListeners. Nothing reaches those listeners until startListenerConnMsg adds that observer.
 * sendTestMsg injects a message by hand and skips filterMsg.
 */
package com.obronix.common.newconnection.api;

import android.text.TextUtils;
import android.util.Log;

import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.core.framework.IKFramework;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Optional;

/**
 * desc : Tcp 长连接消息的分发中心。
 */
public abstract class AbsConnMsgCenterManager extends Observable {
    /**
     * Sample envelope sent by sendTestMsg when given an empty string; its event resolves to "s.m"
     * and its "ms" array holds one item.
     */
    private static final String TEST_JSON = "{\n" +
            "    \"b\":{\n" +
            "        \"ev\":\"s.m\"\n" +
            "    },\n" +
            "    \"blacklist\":null,\n" +
            "    \"dest\":3,\n" +
            "    \"gid\":\"\",\n" +
            "    \"liveid\":\"100106\",\n" +
            "    \"messageId\":\"eos_1tsrhNCUcBW\",\n" +
            "    \"ms\":[\n" +
            "        {\n" +
            "            \"bd\":{\n" +
            "                \"at_uid\":0,\n" +
            "                \"c\":\"oii\",\n" +
            "                \"c_tp\":0,\n" +
            "                \"from\":{\n" +
            "                    \"uid\":333,\n" +
            "                    \"nick\":\"游客3333\"\n" +
            "                },\n" +
            "                \"g_ext\":null,\n" +
            "                \"glc\":\"#FFFFFF\",\n" +
            "                \"msg_id\":154,\n" +
            "                \"privilege_info\":null,\n" +
            "                \"extra\":{\n" +
            "                    \"is_buyed\":true,\n" +
            "                    \"buy_num\":18\n" +
            "                },\n" +
            "                \"to\":null\n" +
            "            },\n" +
            "            \"tp\":\"cr.pub\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"priority\":0,\n" +
            "    \"userid\":333\n" +
            "}";
    //Service 中用于通知 MessageCenterManager 的观察者模式
    private MsgObserver messageObserver = new MsgObserver() {
        @Override
        public void onNewMsg(JSONObject msg) {
            // filterMsg runs once here for the log and again below, so a subclass implementation
            // is called twice per message.
            Log.d("ConnMsgCenterManager", "111onNewMsg() msg: " + msg + " boolean = " + filterMsg(msg));
            if (!filterMsg(msg)) {
                return;
            }
            final String event = getEvent(msg);
            Log.d("ConnMsgCenterManager", "onNewMsg() event: " + event);
            // The pooled message is released in onMessage once all observers have returned.
            final ConnMessage m = ConnMessage.obtain(event, msg);
            Log.d("ConnMsgCenterManager", "onNewMsg() msg: " + msg);
            onMessage(m);
        }
    };
    private ConnMsgObserver mConnMsgObserver;

    public AbsConnMsgCenterManager() {
        setDefaultImpl();
        IKFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(messageObserver);
        mConnMsgObserver = new ConnMsgObserver();
    }

    /**
     * Replaces the process-wide ConnImplManager interface, so listeners registered through it land
     * in this manager's ConnMsgObserver; the last manager constructed wins.
     */
    private void setDefaultImpl() {
        ConnImplManager.getInstance().setConnectionInterface(new ConnectionInterface() {
            @Override public void registerConnection(ConnMsgListener listener) {
                registerMsgObserver(listener);
            }
        });
    }

    /**
     * Returns true to deliver msg and false to drop it; sendTestMsg does not consult it.
     */
    protected abstract boolean filterMsg(JSONObject msg);

    public void sendTestMsg(String msg) {
        //消息分发
        if (TextUtils.isEmpty(msg)) {
            msg = TEST_JSON;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Parsing succeeded here, so jsonObject is non-null when passed to getEvent.
        final ConnMessage m = ConnMessage.obtain(getEvent(jsonObject), jsonObject);
        Log.d("ConnMsgCenterManager", "onNewMsg() msg: " + jsonObject + " Thread = " + Thread.currentThread().getName());
        onMessage(m);
    }

    /**
     * setChanged is required because Observable.notifyObservers does nothing otherwise; the
     * finally block returns msg to the pool even if an observer throws, so observers must not keep
     * the ConnMessage after returning.
     */
    private void onMessage(ConnMessage msg) {
        setChanged();
        try {
            notifyObservers(msg);
        } finally {
            msg.release();
        }
    }

    /**
     * Reads b.ev: {"b":{"ev":"s.m"}} gives "s.m", while a missing or non-object "b", or a "b"
     * without "ev", gives an empty string.
     */
    public static String getEvent(JSONObject datas) {
        return Optional.ofNullable(datas.optJSONObject("b"))
                .map(new Function<JSONObject, String>() {
                    @Override
                    public String apply(JSONObject object) {
                        return object.optString("ev");
                    }
                }).orElse("");
    }

    public void registerMsgObserver(ConnMsgListener listener) {
        mConnMsgObserver.registerListener(listener);
    }

    public void unRegisterMsgObserver(ConnMsgListener listener) {
        mConnMsgObserver.unRegisterListener(listener);
    }

    /**
     * Drops every listener but leaves ConnMsgObserver attached, so messages keep being parsed with
     * no one to receive them.
     */
    public void endListenerConnMsg() {
        mConnMsgObserver.clearAllListener();
    }

    /**
     * Observable ignores an observer it already holds, so repeated calls attach it once.
     */
    public void startListenerConnMsg() {
        addObserver(mConnMsgObserver);
    }
}
