/*
 * Logs each connection lifecycle callback under the given tag and keeps running counters for
 * connect attempts and received messages. Every callback is synchronized on the instance, so
 * counters and timestamps change consistently across threads. Connect start stamps
 * lastConnectTime, connect success stamps connectedTime, and channel active stamps activeTime. The
 * first message read reports how long it came after connectedTime and activeTime, and shutdown
 * prints the totals.
 */
package com.wellara.conn.extend.log;

import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.constant.ResCode;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

public class ConnStatLog implements ConnStateObserver {
    private final String tag;
    private int receiveMsgCount = 0;
    private int totalConnectTimes = 0;
    private int successConnectTimes = 0;
    private int successConnectTotalCost = 0;
    private long connectedTime;
    /**
     * Starts at -1, so the first onConnectStart logs the current clock plus one rather than a gap
     * between attempts.
     */
    private volatile long lastConnectTime = -1;
    private long activeTime;

    public ConnStatLog(String tag) {
        this.tag = tag;
    }

    @Override
    public synchronized void onShutdown() {
        ConnLog.i(tag, "onShutdown() called");
        ConnLog.i(tag, "stat: " +
                "total receiveMsgCount: " + receiveMsgCount + ", " +
                "totalConnectTimes: " + totalConnectTimes + ", " +
                "successConnectTimes: " + successConnectTimes);
    }

    @Override
    public synchronized void onConnectStart() {
        ConnLog.i(tag, "onConnectStart() called, cost since last connect: " +
                (ConnUtils.nowInMills() - lastConnectTime));
        lastConnectTime = ConnUtils.nowInMills();
        totalConnectTimes++;
    }

    @Override
    public synchronized void onConnectSuccess(ConnSocketAddress addr, long cost) {
        ConnLog.i(tag, "onConnectSuccess\uff0caddr: " + addr + ", cost: " + cost);
        connectedTime = ConnUtils.nowInMills();
        successConnectTimes++;
        // Compound += casts the int-plus-long sum back to int, so a total beyond int range wraps.
        successConnectTotalCost += cost;
    }

    @Override
    public synchronized void onConnectCanceled(ConnSocketAddress addr, long cost) {
        ConnLog.i(tag, "onConnectCanceled() called with: addr = [" + addr + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onConnectFailed(Throwable cause, long cost) {
        ConnLog.i(tag, "onConnectFailed() called with: cause = [" + cause + "], cost = [" + cost + "]");
    }

    @Override
    public synchronized void onExceptionCaught(Throwable cause) {
        ConnLog.i(tag, "onExceptionCaught() called with: cause = [" + cause + "]");
    }

    @Override
    public synchronized void onChannelActive() {
        ConnLog.i(tag, "onChannelActive() called");
        activeTime = ConnUtils.nowInMills();
    }

    @Override
    public synchronized void onChannelInActive() {
        ConnLog.i(tag, "onChannelInActive() called");
        // If onChannelActive never ran, activeTime is still 0 and this prints the raw clock value.
        ConnLog.i(tag, "active time: " + (ConnUtils.nowInMills() - activeTime)
                + ", receiveMsgCount: " + receiveMsgCount);
    }

    @Override
    public synchronized void onUserEvent(Object evt) {
        ConnLog.i(tag, "onUserEvent() called with: evt = [" + evt + "]");
    }

    @Override
    public synchronized void onChannelRead(InkeProtocol msg) {
        receiveMsgCount++;
        // The counter is never reset, so this first-message log fires once per instance, not once
        // per connection.
        if (receiveMsgCount == 1) {
            final long now = ConnUtils.nowInMills();
            ConnLog.i(tag, "receive first msg, cost since connected: " +
                    (now - connectedTime) + ", cost since last active: " + (now - activeTime));
        }

        // Messages with a non-success rescode are still counted above; they only add a warning.
        if (!msg.rescode.equals(ResCode.SUCCESS)) {
            ConnLog.w(tag, "收到resCode不成功的消息: " + msg);
        }
    }
}
