package com.obronix.common.newconnection.api;

import android.app.Application;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.extend.send.Callback;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import org.json.JSONObject;

/**
 * desc: 新 Tcp 连接对外的服务接口
 */
public interface NewConnectionService {

    /**
     * 第一次初始化
     *
     * @param apkSession      session
     * @param context         Application
     * @param refreshUrl      String类型，代表 refresh url 的地址
     * @param connStateObserver{@link ConnStateObserver}
     */
    void init(long apkSession, Application context, String refreshUrl, ConnStateObserver connStateObserver);

    /**
     * 设置 Conn refresh 配置参数
     *
     * @param context         Application
     * @param refreshUrl      String类型，代表 refresh url 的地址
     * @param connStateObserver{@link ConnStateObserver}
     * @param apkSession      session
     */
    void setConnRefreshConfigData(Application context, long apkSession, String refreshUrl, ConnStateObserver connStateObserver);

    /**
     * 开始刷新Config
     */
    void startRefreshConfig();

    /**
     * Observers of connection state changes; unregister with the same instance.
     */
    void registerConnStateObserver(ConnStateObserver observer);

    void unRegisterConnStateObserver(ConnStateObserver observer);

    void registerMsgDataCenterObserver(MsgObserver observer);

    /**
     * Scoped form of the registration above, filtered by event and liveId.
     */
    void registerMsgDataCenterObserver(String event, String liveId, MsgObserver observer);

    void unregisterMsgDataCenterObserver(MsgObserver observer);

    /**
     * 开始连接
     *
     * @see {@link ConnStateObserver}
     */
    void start(long userId);

    /**
     * 结束连接
     */
    void stop();

    /**
     * 根据Topic订阅特定消息
     *
     * @param topic 要订阅的 Topic 如:eos_lbs
     */
    void subscribe(String topic);

    /**
     * 根据Topic取消订阅
     *
     * @param topic 要取消订阅的 Topic 如:eos_lbs
     */
    void unsubscribe(String topic);

    /**
     * Sends entity under cmd with the given messageId; the result is reported through callback.
     */
    void send(String cmd, String messageId, BaseDataEntity entity, Callback callback);

    void send(JSONObject netMessage);

    void send(JSONObject netMessage, Callback callback);

    /**
     * Same as send with a callback, but a failed send is not retried.
     */
    void sendWithoutRetry(JSONObject netMessage, Callback callback);

}
