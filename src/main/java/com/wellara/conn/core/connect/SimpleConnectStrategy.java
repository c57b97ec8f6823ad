/*
 * Connects to a single address per call. It checks the network, takes the next address from the
 * Connection and dials it. The listener then reports success, cancellation or failure, together
 * with the elapsed time. The pending future is kept in connectFuture, which isConnecting,
 * cancelConnect and getActiveChannel read.
 */
package com.wellara.conn.core.connect;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

import xin.banana.base.Optional;

/**
 * 串行策略连接
 */

public class SimpleConnectStrategy implements ConnectStrategy {
    private static final String TAG = "SimpleConnectStrategy";

    /**
     * The latest dial started by connect; null until the first dial, and replaced by each later
     * one.
     */
    private ChannelFuture connectFuture;

    @Override
    public void connect(Bootstrap bootstrap, Connection connection) {
        final long startInMills = ConnUtils.nowInMills();
        connection.onConnectStart();

        if (!ConnUtils.isNetworkConnected()) {
            ConnLog.i(TAG, "网络未连接");
            connection.onConnectFailed(new InkeConnException.NoNetWorkException(), 0);
            return;
        }

        final ConnSocketAddress addressItem = connection.getNextConnectAddr();
        // An invalid address ends the attempt at once with zero latency; no dial is made, and
        // connectFuture keeps its previous value.
        if (!ConnSocketAddress.isValidAddress(addressItem)) {
            connection.onConnectFailed(
                    new InkeConnException.InvalidConnAddressException("host invalid"),
                    0);
            return;
        }

        final ChannelFuture theConnectFuture = bootstrap.connect(addressItem.ip, addressItem.port)
                .addListener(future -> {
                    // Latency covers the whole attempt, from before the network check to
                    // completion.
                    final long latency = ConnUtils.nowInMills() - startInMills;
                    if (future.isSuccess()) {
                        connection.onConnectSuccess(addressItem, latency);
                    } else if (future.isCancelled()) {
                        connection.onConnectCanceled(addressItem, latency);
                    } else {
                        connection.onConnectFailed(future.cause(), latency);
                    }
                });

        // The field is written after the listener is attached, under the same lock that
        // isConnecting and cancelConnect use.
        synchronized (this) {
            connectFuture = theConnectFuture;
        }
    }

    @Override
    public synchronized boolean isConnecting() {
        return connectFuture != null && !connectFuture.isDone();
    }

    @Override
    public synchronized void cancelConnect() {
        if (connectFuture == null) {
            return;
        }
        if (!connectFuture.isDone()) {
            connectFuture.cancel(true);
        }
        // closeChannel is called even when the future had already completed, including after a
        // success.
        ConnUtils.closeChannel(connectFuture, TAG);
    }

    @Override
    public Channel getActiveChannel() {
        // Yields null when there is no future, no channel, or an inactive channel.
        return Optional.ofNullable(connectFuture)
                .map(ChannelFuture::channel)
                .filter(Channel::isActive)
                .orElseGet(() -> null);
    }
}
