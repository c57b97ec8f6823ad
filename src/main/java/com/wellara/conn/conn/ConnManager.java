/*
 * Keeps at most one Connection behind synchronized start, shutdown and getConn. start creates the
 * connection through ConnectionManager only when none exists, and only then asks each subscriber
 * registered with the facade to subscribe. Every start then calls connect, which the Connection
 * ignores while a channel is active or an attempt is running.
 */
package com.wellara.conn.conn;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.subscribe.Subscriber;
import com.wellara.facade.InKeConnFacade;

import java.util.Map;

public class ConnManager {
    private volatile Connection conn;

    /**
     * The uid matters only when no connection exists; later calls reuse the current connection
     * whatever uid they pass.
     */
    public synchronized void start(UInt64 uid) {
        if (conn == null) {
            conn = ConnectionManager.create(uid);
            Map<String, Subscriber> subscribers = InKeConnFacade.getInstance().getSubscribers();
            if (subscribers != null && subscribers.size() > 0) {
                for (Subscriber subscriber : subscribers.values()) {
                    subscriber.subscribe();
                }
            }
        }
        conn.connect("process start");
    }

    /**
     * Keeps the facade's subscribers, so the next start builds a fresh connection and subscribes
     * them again.
     */
    public synchronized void shutdown() {
        if (conn != null) {
            conn.shutdown();
        }
        conn = null;
    }

    public synchronized Connection getConn() {
        return conn;
    }
}
