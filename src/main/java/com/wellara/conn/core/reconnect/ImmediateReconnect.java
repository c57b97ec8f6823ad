/*
 * Reconnects at once by calling connect directly on the calling thread, with no delay.
 */
package com.wellara.conn.core.reconnect;

/**
 * 立即重连
 */
public class ImmediateReconnect extends ReconnectStrategy {

    public void reconnect(String reason) {
        getConn().connect(reason);
    }

}
