/*
 * Single shared entry point that passes broadcast listener registration and scene or user messages
 * to the NvwaConnService found in IKFramework. The service is looked up only once, in the private
 * constructor that runs when getInstance first builds the singleton. NvwaConnSdkComponent must
 * therefore have registered the service before that first call, because the stored reference is
 * never refreshed.
 */
package com.obronix.common.nvwaconnsdk.api;

import com.wellara.conn.extend.send.Callback;
import com.wellara.core.framework.IKFramework;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

import java.util.Map;

public class NvwaConnSdk {

    private static Singleton<NvwaConnSdk> singleton = new Singleton<NvwaConnSdk>() {
        @Override
        protected NvwaConnSdk create() {
            return new NvwaConnSdk();
        }
    };

    public static NvwaConnSdk getInstance() {
        return singleton.get();
    }

    private NvwaConnService mNvwaConnService;

    private NvwaConnSdk() {
        mNvwaConnService = IKFramework.getInstance().getService(NvwaConnService.class);
    }

    /**
     * Registration keyed by broadcastId; the overloads below take no id, and how keyed and unkeyed
     * registrations relate is left to the service.
     */
    public void registerBroadcastConnMsg(String broadcastId, ConnMsgListener broadcastListener) {
        mNvwaConnService.registerBroadcastConnMsg(broadcastId, broadcastListener);
    }

    public void unRegisterBroadcastConnMsg(String broadcastId) {
        mNvwaConnService.unRegisterBroadcastConnMsg(broadcastId);
    }

    public void registerBroadcastConnMsg(ConnMsgListener broadcastListener) {
        mNvwaConnService.registerBroadcastConnMsg(broadcastListener);
    }

    public void unRegisterBroadcastConnMsg() {
        mNvwaConnService.unRegisterBroadcastConnMsg();
    }

    /**
     * 发送通知给场景内所有用户
     *
     * @param sceneId 场景 id
     * @param msg     消息体
     * @param callback 消息结果回调
     */
    public void sendMessageToScene(String sceneId, Map<String, Object> msg, Callback callback) {
        // Sends msg to everyone in the scene; the result comes back only through callback.
        mNvwaConnService.sendMessageToScene(sceneId, msg, callback);
    }

    /**
     * 发送通知给某一用户
     *
     * @param userId 用户 id
     * @param msg    消息体
     * @param callback 消息结果回调
     */
    public void sendMessageToUser(Long userId, Map<String, Object> msg, Callback callback) {
        mNvwaConnService.sendMessageToUser(userId, msg, callback);
    }
}
