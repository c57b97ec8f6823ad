package com.obronix.common.nvwaconnsdk.api;

import com.wellara.conn.extend.send.Callback;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Map;

/**
 * Each register overload pairs with an unregister overload taking the same broadcast id, or none
 * for the id-less listener.
 */
public interface NvwaConnService {

    void registerBroadcastConnMsg(String broadcastId, ConnMsgListener broadcastListener);

    void unRegisterBroadcastConnMsg(String broadCastId);

    void registerBroadcastConnMsg(ConnMsgListener broadcastListener);

    void unRegisterBroadcastConnMsg();

    /**
     * 发送通知给场景内所有用户
     *
     * @param sceneId 场景 id
     * @param msg     消息体
     * @param callback 消息结果回调
     */
    void sendMessageToScene(String sceneId, Map<String, Object> msg, Callback callback);

    /**
     * 发送通知给某一用户
     *
     * @param userId 用户 id
     * @param msg    消息体
     * @param callback 消息结果回调
     */
    void sendMessageToUser(Long userId, Map<String, Object> msg, Callback callback);

}
