/*
 * Pooled message carrying an event name and its JSON: obtain reuses a released instance when one
 * is available, and release clears both fields before returning it to a pool of at most ten.
 */
package com.obronix.common.newconnection.api;

import androidx.core.util.Pools;

import org.json.JSONObject;

public class ConnMessage {

    private static final Pools.Pool<ConnMessage> pool = new Pools.SimplePool<>(10);

    public String event;

    public JSONObject data;

    private ConnMessage() {
    }

    public static ConnMessage obtain(String event, JSONObject data) {
        ConnMessage m = pool.acquire();
        if (m == null) {
            m = new ConnMessage();
        }
        m.event = event;
        m.data = data;
        return m;
    }

    void release() {
        this.event = null;
        this.data = null;
        pool.release(this);
    }
}
