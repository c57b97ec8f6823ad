/*
 * Base for reconnect policies, bound to one connection that subclasses use when reconnect is
 * called.
 */
package com.wellara.conn.core.reconnect;

import com.wellara.conn.conn.Connection;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 重连策略
 */
public abstract class ReconnectStrategy {

    private final AtomicReference<Connection> connRef = new AtomicReference<>(null);

    public Connection getConn() {
        return connRef.get();
    }

    public void init(Connection conn) {
        // A second init throws, so a strategy instance serves only one connection.
        if (!connRef.compareAndSet(null, conn)) {
            throw new IllegalStateException("has initialized!");
        }
    }

    public abstract void reconnect(String reason);

}
