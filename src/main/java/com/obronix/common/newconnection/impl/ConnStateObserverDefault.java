package com.obronix.common.newconnection.impl;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.quavatro.cyvozo.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.GsonManager;

/**
 * Fallback observer used when the caller passes no observer at install; it only logs each
 * connection state change.
 */
class ConnStateObserverDefault implements ConnStateObserver {

    private static final String TAG = "ConnStateObserver";

    /**
     * 连接 关闭
     */
    @Override
    public void onShutdown() {
        IKLog.i(TAG, "onShutdown");
    }

    /**
     * 连接开始
     */
    @Override
    public void onConnectStart() {
        IKLog.i(TAG, "onConnectStart");
    }

    /**
     * 连接成功
     *
     * @param addr connected 连接成功的地址
     * @param cost 耗时时间
     */
    @Override
    public void onConnectSuccess(ConnSocketAddress addr, long cost) {
        // Dereferences addr, so a null address would throw here.
        IKLog.i(TAG, "onConnectSuccess--->addr:" + addr.toString() + "--->cost:" + cost);
    }

    /**
     * 连接被取消
     *
     * @param waitingCancel waitCancel 已连接但被取消的地址
     * @param cost          耗时时间
     */
    @Override
    public void onConnectCanceled(ConnSocketAddress waitingCancel, long cost) {
        IKLog.i(TAG, "onConnectCanceled--->addr:" + waitingCancel.toString() + "--->cost:" + cost);
    }

    /**
     * 所有地址连接失败
     *
     * @param cause cause 失败异常
     * @param cost  耗时时间
     */
    @Override
    public void onConnectFailed(Throwable cause, long cost) {
        // Logs only the message of the cause; the stack trace is not written, and a null cause
        // would throw.
        IKLog.i(TAG, "onConnectFailed--->cause:" + cause.getMessage() + "--->cost:" + cost);
    }

    /**
     * socketChannel TCP通道 处于 active 状态
     */
    @Override
    public void onChannelActive() {
        IKLog.i(TAG, "onChannelActive");
    }

    /**
     * socketChannel TCP通道 处于 inActtive 状态
     */
    @Override
    public void onChannelInActive() {
        IKLog.i(TAG, "onChannelInActive");
    }

    /**
     * 链接异常捕获
     *
     * @param cause 捕获的异常
     */
    @Override
    public void onExceptionCaught(Throwable cause) {
        IKLog.i(TAG, "onExceptionCaught--->cause:" + cause.getMessage());
    }

    /**
     * 用户事件
     *
     * @param evt 捕获事件
     */
    @Override
    public void onUserEvent(Object evt) {
        // Events are serialized with Gson, so an event Gson cannot serialize fails inside this
        // callback.
        IKLog.i(TAG, "onUserEvent--->event:" + GsonManager.getInstance().toJson(evt));
    }

    /**
     * ChannelRead事件
     *
     * @param msg 收到的消息
     */
    @Override
    public void onChannelRead(InkeProtocol msg) {
        // Logs every received message in full, once per read.
        IKLog.i(TAG, "onChannelRead--->msg:" + msg.toString());

    }

}
