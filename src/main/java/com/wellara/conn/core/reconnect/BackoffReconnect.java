/*
 * Schedules reconnect attempts through a Backoff on the shared executor. It resets the delay after
 * a successful connect, and on shutdown it resets the delay and cancels any pending retry. It
 * registers itself as a state observer in init, so those resets only take effect after init.
 */
package com.wellara.conn.core.reconnect;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.time.Backoff;

/**
 * 指数退让重连算法
 */
public class BackoffReconnect extends ReconnectStrategy implements ConnStateObserver {

    private final Backoff backoff;

    public BackoffReconnect(int startDelayInMills, float multiplier, int maxDelayInMills) {
        this.backoff = new Backoff(startDelayInMills, multiplier, maxDelayInMills);
    }

    @Override
    public void init(Connection conn) {
        super.init(conn);
        conn.registerConnStateObserver(this);
    }

    @Override
    public void reconnect(String reason) {
        // The connect call runs later on the executor, using the connection stored by init.
        backoff.retry(ConnectionManager.executorService(), () -> getConn().connect(reason));
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress address, long time) {
        backoff.reset();
    }

    @Override
    public void onShutdown() {
        backoff.reset();
        backoff.cancelRetry();
    }
}
