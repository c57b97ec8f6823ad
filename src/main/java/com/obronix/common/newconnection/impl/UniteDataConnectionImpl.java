/*
 * Fans long-connection messages out to many listeners. One inner listener is registered with the
 * ConnectionInterface that ConnImplManager returns, and each message it receives is passed on to
 * every listener added here. The command argument is replaced with an empty string on the way out.
 */
package com.obronix.common.newconnection.impl;

import com.obronix.common.newconnection.api.ConnImplManager;
import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.ArrayList;

/**
 * Desc 长连接统一消息类
 */
public class UniteDataConnectionImpl implements ConnectionInterface {

    protected ArrayList<ConnMsgListener> liveRoomMsgListeners = new ArrayList<>();
    private UnitLiveRoomMsgListener unitLiveRoomMsgListener = new UnitLiveRoomMsgListener();

    public UnitLiveRoomMsgListener getUnitLiveRoomMsgListener() {
        return unitLiveRoomMsgListener;
    }

    protected void onUnitHandleMessage(String cmd, final MsgItemResEntity bean){
        //分发给所有已注册的监听者
        for (ConnMsgListener listener : liveRoomMsgListeners) {
            listener.onHandleMessage("",bean);
        }
    }



    /**
     * 注册 长连接 消息监听
     *
     * @param listener 消息监听者
     */
    @Override
    public void registerConnection(ConnMsgListener listener) {
        // Duplicates are not checked, and each call registers the same inner listener again with
        // the shared connection interface; no method here removes a single listener.
        liveRoomMsgListeners.add(listener);
        ConnImplManager.getInstance().getConnectionInterface().registerConnection(unitLiveRoomMsgListener);
    }

    private void clearAllListeners() {
        liveRoomMsgListeners.clear();
    }

    public class UnitLiveRoomMsgListener implements ConnMsgListener{
        @Override
        public void onHandleMessage(String cmd, MsgItemResEntity bean) {
            onUnitHandleMessage(cmd,bean);
        }
    }
}
