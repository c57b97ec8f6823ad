/*
 * Immutable outcome of one handshake reply, fired as a user event. It holds whether the reply
 * succeeded, the server response code, and the milliseconds since handshake() was called.
 */
package com.wellara.conn.core.handler.handshake;

import com.wellara.conn.core.uint.UInt16;

public final class HandshakeResultEvent {

    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public HandshakeResultEvent(boolean success, UInt16 resCode, long cost) {
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HandshakeResultEvent{" +
            "success=" + success +
            ", resCode=" + resCode +
            ", cost=" + cost +
            '}';
    }
}
