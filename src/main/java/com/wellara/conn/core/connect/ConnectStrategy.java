/*
 * Contract for opening a channel through a Bootstrap, checking or cancelling the attempt, and
 * fetching the active channel.
 */
package com.wellara.conn.core.connect;

import com.wellara.conn.conn.Connection;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;

public interface ConnectStrategy {

    void connect(Bootstrap bootstrap, Connection connection);

    boolean isConnecting();

    void cancelConnect();

    Channel getActiveChannel();
}
