/*
 * Callback contract for connection lifecycle and channel events, from a connect attempt and its
 * outcome through channel activity, reads and errors; every method has an empty default, so
 * implementers override only what they need.
 */
package com.wellara.conn.core;

import com.wellara.conn.core.addr.ConnSocketAddress;

public interface ConnStateObserver {
    default void onUserEvent(Object evt) {

    }

    default void onConnectStart() {

    }

    default void onShutdown() {

    }

    default void onConnectCanceled(ConnSocketAddress socketAddress, long costTs) {

    }

    default void onConnectFailed(Throwable cause, long costTs) {

    }

    default void onConnectSuccess(ConnSocketAddress socketAddress, long costTs) {

    }

    default void onChannelActive() {

    }

    default void onChannelRead(InkeProtocol msg) {

    }

    default void onChannelInActive() {

    }

    default void onExceptionCaught(Throwable t) {

    }
}
