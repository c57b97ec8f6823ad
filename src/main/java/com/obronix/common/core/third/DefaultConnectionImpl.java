/*
 * Default ConnectionInterface that forwards every call to the NewConnectionService registered with
 * IKFramework. The service is looked up again on each call rather than kept in a field, so
 * whatever implementation is registered at call time receives the call. It keeps no state of its
 * own and checks no call order.
 */
package com.obronix.common.core.third;

import android.app.Application;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.extend.send.Callback;
import com.wellara.core.framework.IKFramework;
import com.obronix.common.newconnection.api.NewConnectionService;

import org.json.JSONObject;

public class DefaultConnectionImpl implements ConnectionInterface {

    @Override
    public void startRefreshConfig() {
        IKFramework.getInstance().getService(NewConnectionService.class).startRefreshConfig();
    }

    @Override
    public void setConnRefreshConfigData(Application application, String udid, int liveType, String clientVer, ConnStateObserver connStateObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).setConnRefreshConfigData(application, liveType, clientVer, connStateObserver);
    }

    @Override
    public void init(Application application, long tid, String platform, ConnStateObserver connStateObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).init(tid, application, platform, connStateObserver);
    }

    @Override
    public void start(long tid) {
        IKFramework.getInstance().getService(NewConnectionService.class).start(tid);
    }

    @Override
    public void stop() {
        IKFramework.getInstance().getService(NewConnectionService.class).stop();
    }

    @Override
    public void send(JSONObject data) {
        IKFramework.getInstance().getService(NewConnectionService.class).send(data);
    }

    /**
     * When reached through the interface's default send, this callback is the wrapper there, so
     * replies pass its err check before reaching the original caller.
     */
    @Override
    public void sendCallbackImpl(JSONObject data, Callback callback) {
        IKFramework.getInstance().getService(NewConnectionService.class).send(data, callback);
    }

    @Override
    public void registerMsgDataCenterObserver(MsgObserver msgObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(msgObserver);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MsgObserver msgObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(msgObserver);
    }

    @Override
    public void registerMsgDataCenterObserver(String ip, String udid, MsgObserver msgDataCenterObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(ip, udid, msgDataCenterObserver);
    }

    @Override
    public void registerConnStateObserver(ConnStateObserver connStateObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).registerConnStateObserver(connStateObserver);
    }

    @Override
    public void unRegisterConnStateObserver(ConnStateObserver connStateObserver) {
        IKFramework.getInstance().getService(NewConnectionService.class).unRegisterConnStateObserver(connStateObserver);
    }

    @Override
    public void subscribe(String subscribeKey) {
        IKFramework.getInstance().getService(NewConnectionService.class).subscribe(subscribeKey);
    }

    @Override
    public void unsubscribe(String unsubscribeKey) {
        IKFramework.getInstance().getService(NewConnectionService.class).unsubscribe(unsubscribeKey);
    }

}
