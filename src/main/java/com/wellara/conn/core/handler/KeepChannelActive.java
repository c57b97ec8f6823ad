/*
 * Asks the connection to reconnect when it drops. A once-a-second poll starts on each connect
 * start and is cancelled on shutdown. Inactive-channel and timeout notifications trigger recovery
 * at once.
 */
package com.wellara.conn.core.handler;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.time.TimeoutEvent;
import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 保持连接的生命力, 如果连接断开, 会尝试重连
 */
public class KeepChannelActive implements ConnStateObserver {

    private final Connection conn;
    private ScheduledFuture<?> liveCheckFuture;

    public KeepChannelActive(Connection conn) {
        this.conn = conn;
    }

    @Override
    public void onConnectStart() {
        // Locking together with onShutdown keeps the swap of the old poll for the new one from
        // interleaving with a cancel.
        synchronized (this) {
            ConnUtils.cancelFuture(liveCheckFuture);
            String checkReason = "routine check";
            liveCheckFuture = ConnectionManager.executorService()
                .scheduleAtFixedRate(() -> check(checkReason), 1, 1, TimeUnit.SECONDS);
        }
    }

    private void check(String reason) {
        // The shutdown check stops a connection that was closed on purpose from being reopened.
        if (!conn.isChannelActive() && !conn.isShutdown()) {
            conn.reconnect(reason + ", " + conn);
        }
    }

    @Override
    public void onUserEvent(Object evt) {
        if (evt instanceof TimeoutEvent) {
            int code = ((TimeoutEvent) evt).code;
            // Timeouts reconnect without the activity check, and the event code is added to the
            // reason.
            conn.reconnect("timeout-" + code);
        }
    }

    @Override
    public void onChannelInActive() {
        check("channelInActive");
    }

    @Override
    public void onShutdown() {
        synchronized (this) {
            ConnUtils.cancelFuture(liveCheckFuture);
        }
    }
}
