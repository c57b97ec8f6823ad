/*
 * Immutable event carrying one heartbeat round-trip time in milliseconds.
 */
package com.wellara.conn.core.handler.heartbeat;

public class HeartbeatEvent {

	// rtt，当前心跳请求对应的往返时间
	public final long rtt;

	public HeartbeatEvent(long rtt) {
		this.rtt = rtt;
	}

	@Override
	public String toString() {
		return "HeartbeatEvent{" +
				"rtt=" + rtt +
				'}';
	}
}
