/*
 * Subscribes one id over the shared connection, later unsubscribes it, and checks each reply
 * against a timeout. subscribe registers an HttpBackup and an observer that re-sends on every
 * channel activation, then either sends at once or hands off to HttpBackup.delaySubscribe. A
 * successful send raises a needConsume flag and starts the timer. The next SUBSCRIBE frame seen
 * while the flag is up stops the timer and fires a SubscribeResultEvent carrying the round-trip
 * time. unSubscribe removes those observers and registers one that sends the unsubscribe on
 * activation and removes itself once that succeeds. Both paths share the one timeOutChecker.
 */
package com.wellara.conn.subscribe;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.time.Timeout;
import com.wellara.conn.core.time.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.subscribe.event.StartSubscribeEvent;
import com.wellara.conn.subscribe.event.StartUnSubscribeEvent;
import com.wellara.conn.subscribe.event.SubscribeResultEvent;
import com.wellara.conn.subscribe.httpback.HttpBackup;
import com.wellara.facade.InKeConnFacade;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 订阅管理者
 */
public class Subscriber implements ConnStateObserver {
    /**
     * The action becomes the first two bytes of the request body; RECONNECT marks a subscribe sent
     * after the channel has gone inactive.
     */
    public static final UInt16 ACTION_SUBSCRIBE = UInt16.of(0x100);
    public static final UInt16 ACTION_UN_SUBSCRIBE = UInt16.of(0x200);
    public static final UInt16 ACTION_RECONNECT = UInt16.of(0x300);

    /**
     * The identity hash tells instances apart in the logs.
     */
    private final String TAG = "Subscriber-" + System.identityHashCode(this);

    // 属于发消息超时检测
    private final Timeout timeOutChecker;
    // http 补偿订阅
    private volatile HttpBackup httpBackup;
    // 订阅
    private volatile ConnStateObserver connSubscribeObr;
    // 是否需要处理订阅消息 back的标志位
    private volatile boolean needConsumeSubscribe;
    /**
     * Each flag is set when its send succeeds and cleared by the reply or the timeout. A SUBSCRIBE
     * frame that arrives while the matching flag is false is ignored, and the two flags separate
     * subscribe replies from unsubscribe replies.
     */
    private volatile boolean needConsumeUnSubscribe;

    private volatile String subscribeID;

    public Subscriber(String subscribeID) {
        this.subscribeID = subscribeID;
        this.timeOutChecker = new Timeout(ConnectionManager.executorService(), ConnectionManager.getSubscribeTimeoutInMills(), TimeUnit.MILLISECONDS);
    }

    public String getSubscribeID() {
        return subscribeID;
    }

    /**
     * Callers return without doing anything when this yields null.
     */
    private static Connection getConn() {
        return InKeConnFacade.getInstance().getLauncher().getConn();
    }

    // 1. 生成订阅消息
    public InkeProtocol buildSubscribeMsg(Connection conn, UInt16 action, String subscribeID) {
        InkeProtocol it = conn.create(Cmd.SUBSCRIBE);
        Request params = Request.build(subscribeID);
        it.body = Request.toBytes(action, params);
        return it;
    }

    private void subscribeWhenConnActive(final Connection conn, UInt16 action) {
        ConnLog.i(TAG, String.format(Locale.US, "channel active, start subscribe, " +
                "subscribeID = %s, action = %s", subscribeID, action));
        // A failed send is only logged and is not retried here; the flag stays down, so a stray
        // reply is ignored.
        conn.send(this.buildSubscribeMsg(conn, action, subscribeID), new Connection.Callback() {
            @Override
            public void onFail(int code, Throwable t) {
                ConnLog.e(TAG, String.format(Locale.US, "subscribe send fail, " +
                        "subscribeID = %s, action = %s", subscribeID, action), t);
            }

            @Override
            public void onSuccess() {
                needConsumeSubscribe = true;
                ConnLog.i(TAG, String.format(Locale.US, "subscribe send success, " +
                        "subscribeID = %s, action = %s", subscribeID, action));
                // If the checker fires before a reply cancels it, the flag is dropped so a late
                // reply no longer counts, and a TimeoutEvent with the configured timeout is fired.
                timeOutChecker.startCheck(() -> {
                    needConsumeSubscribe = false;
                    ConnLog.w(TAG, String.format(Locale.US, "subscribe timeout, " +
                            "subscribeID = %s, action = %s", subscribeID, action));
                    conn.fireUserEvent(new TimeoutEvent(TimeoutEvent.SUBSCRIBE_TIMEOUT,
                            timeOutChecker.getTimeoutInMills()));
                });
            }
        });

        // Fired right after send is issued; the observer stamps lastSendTime from this event, and
        // that stamp is the base of the reported duration.
        conn.fireUserEvent(new StartSubscribeEvent(subscribeID));
    }

    /**
     * 【订阅】
     * 1. 注册连接状态监听，连接可用（包括重连）时发送订阅消息
     * 2. 当前连接不可用时，由 http 补偿订阅 delaySubscribe()
     */
    public void subscribe() {
        final Connection conn = getConn();
        if (conn == null) return;
        httpBackup = new HttpBackup(conn, this);
        conn.registerConnStateObserver(httpBackup);
        conn.registerConnStateObserver(connSubscribeObr = new ConnStateObserver() {
            // State kept inside the observer: the action last sent, whether the channel has
            // dropped since subscribe, and when the last request went out.
            private UInt16 lastAction = ACTION_SUBSCRIBE;
            private boolean isRecoveryConnection;
            private long lastSendTime;

            // 网络断开
            @Override
            public void onChannelInActive() {
                // Stays true once set, so every later activation sends ACTION_RECONNECT instead of
                // ACTION_SUBSCRIBE.
                isRecoveryConnection = true;
            }

            // 连接可用
            // 1 channel active, 订阅
            @Override
            public void onChannelActive() {
                UInt16 action = isRecoveryConnection ? ACTION_RECONNECT : ACTION_SUBSCRIBE;
                // Remembered so that the result event reports which action the reply answers.
                lastAction = action;
                // 订阅
                subscribeWhenConnActive(conn, action);
            }

            // 连接关闭，结束超时检测
            @Override
            public void onShutdown() {
                timeOutChecker.cancel();
            }

            @Override
            public void onUserEvent(Object evt) {
                if (evt instanceof StartSubscribeEvent) {
                    lastSendTime = ConnUtils.nowInMills();
                }
            }

            @Override
            public void onChannelRead(InkeProtocol msg) {
                if (Cmd.SUBSCRIBE.equals(msg.cmd) && needConsumeSubscribe) {
                    needConsumeSubscribe = false;
                    timeOutChecker.cancel();
                    boolean isSuccess = ConnUtils.isSuccess(msg);
                    conn.fireUserEvent(new SubscribeResultEvent(lastAction, isSuccess, msg.rescode,
                            ConnUtils.nowInMills() - lastSendTime, subscribeID));
                    if (isSuccess) {
                        ConnLog.i(TAG, "subscribe success, prepared for business. Oh Ye!, " +
                                "subscribeID = " + subscribeID);
                    } else {
                        ConnLog.w(TAG, String.format(Locale.US, "subscribe fail, back msg = %s", msg));
                    }
                }
            }
        });

        // With the channel down, the observer above sends on the next activation, and
        // HttpBackup.delaySubscribe takes the place of the immediate send.
        if (conn.isChannelActive()) {
            subscribeWhenConnActive(conn, ACTION_SUBSCRIBE);
        } else {
            httpBackup.delaySubscribe();
        }
    }

    /**
     * 【取消订阅】
     * 订阅、取消订阅分开
     */
    private void unSubscribeWhenConnActive(final Connection conn) {
        ConnLog.i(TAG, String.format(Locale.US, "channel active, start unSubscribe, " +
                "subscribeID = %s", subscribeID));
        conn.send(this.buildSubscribeMsg(conn, ACTION_UN_SUBSCRIBE, subscribeID), new Connection.Callback() {
            @Override
            public void onFail(int code, Throwable t) {
                ConnLog.e(TAG, String.format(Locale.US, "unSubscribe send fail, subscribeID = %s", subscribeID), t);
            }

            @Override
            public void onSuccess() {
                needConsumeUnSubscribe = true;
                ConnLog.i(TAG, String.format(Locale.US, "unSubscribe send success, " +
                        "subscribeID = %s", subscribeID));
                timeOutChecker.startCheck(() -> {
                    needConsumeUnSubscribe = false;
                    ConnLog.w(TAG, String.format(Locale.US, "unSubscribe timeout, " +
                            "subscribeID = %s", subscribeID));
                    conn.fireUserEvent(new TimeoutEvent(TimeoutEvent.SUBSCRIBE_TIMEOUT,
                            timeOutChecker.getTimeoutInMills()));
                });
            }
        });

        conn.fireUserEvent(new StartUnSubscribeEvent(subscribeID));
    }

    public void unSubscribe() {
        final Connection conn = getConn();
        if (conn == null) return;
        // The subscribe observer and HttpBackup are removed first, so a later activation does not
        // subscribe again, and the backup is cancelled.
        if (connSubscribeObr != null) {
            conn.unregisterConnStateObserver(connSubscribeObr);
            connSubscribeObr = null;
        }
        if (httpBackup != null) {
            conn.unregisterConnStateObserver(httpBackup);
            httpBackup.cancel();
            httpBackup = null;
        }
        // This observer outlives the call: it sends the unsubscribe on each activation until one
        // succeeds and then unregisters itself. After a failure it stays registered and tries
        // again on the next activation.
        conn.registerConnStateObserver(new ConnStateObserver() {
            private long lastSendTime;

            @Override
            public void onShutdown() {
                timeOutChecker.cancel();
            }

            @Override
            public void onChannelActive() {
                unSubscribeWhenConnActive(conn);
            }

            @Override
            public void onUserEvent(Object evt) {
                if (evt instanceof StartUnSubscribeEvent) {
                    lastSendTime = ConnUtils.nowInMills();
                }
            }

            @Override
            public void onChannelRead(InkeProtocol msg) {
                if (Cmd.SUBSCRIBE.equals(msg.cmd) && needConsumeUnSubscribe) {
                    needConsumeUnSubscribe = false;
                    timeOutChecker.cancel();
                    boolean isSuccess = ConnUtils.isSuccess(msg);
                    conn.fireUserEvent(new SubscribeResultEvent(ACTION_UN_SUBSCRIBE, isSuccess,
                            msg.rescode, ConnUtils.nowInMills() - lastSendTime, subscribeID));
                    if (isSuccess) {
                        ConnLog.i(TAG, "unSubscribe success, " +
                                "subscribeID = " + subscribeID);
                        conn.unregisterConnStateObserver(this);
                    } else {
                        ConnLog.w(TAG, String.format(Locale.US, "unSubscribe fail, back msg = %s", msg));
                    }
                }
            }
        });

        // With the channel down, nothing is sent until the observer sees the next activation.
        if (conn.isChannelActive()) {
            unSubscribeWhenConnActive(conn);
        }
    }
}
