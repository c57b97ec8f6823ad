package com.quavatro.ikpush;

import android.content.Context;

import org.json.JSONObject;

/**
 * Callbacks from the push handlers; passthrough onReceive is posted to the main thread.
 */
public interface PushListener {

    /**
     * 收到通知类消息
     *
     * @param context     context
     * @param channelType 渠道类型
     * @param link        跳转链接
     */
    void onNotification(Context context,int channelType, String link);

    /**
     * 收到透传类消息
     *
     * @param context     context
     * @param channelType 渠道类型
     * @param payload     消息体
     */
    void onReceive(Context context, int channelType, JSONObject payload);

    /**
     * 收到了通知消息的消息体，用于业务层需要对这条通知做处理的业务
     * @param context context
     * @param channelType 渠道类型
     * @param payload 消息体
     * @return 返回 true 或者 false，true 表示需要通知；false 表示不需要通知
     */
    default boolean dispatchNotificationMsg(Context context, int channelType, JSONObject payload) {
        // Default lets every notification through; returning false skips onNotification for that
        // listener only.
        return true;
    }
}
