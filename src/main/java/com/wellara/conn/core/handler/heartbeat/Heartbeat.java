/*
 * Sends the heartbeat command on a fixed schedule while a connection is running and reports the
 * round-trip time of each reply. A connect start schedules the repeating send on the shared
 * executor, and shutdown cancels it. Each successful send stamps sendTime, and a read with the
 * same command turns the time since that stamp into a HeartbeatEvent fired on the connection.
 */
package com.wellara.conn.core.handler.heartbeat;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.wellara.conn.core.util.ConnLog.d;
import static com.wellara.conn.core.util.ConnLog.e;
import static com.wellara.conn.core.util.ConnLog.i;
import static com.wellara.conn.core.util.ConnUtils.nowInMills;

/**
 * 处理心跳逻辑
 */
public class Heartbeat implements ConnStateObserver {

	private static final String TAG = "Heartbeat";

	private final Connection conn;

	// 心跳请求的命令
	private final UInt16 cmd;

	// 心跳请求发送的间隔
	private final long heartbeatPeriodInSec;

	/**
	 * Non-null only while a schedule is active; start and stop are synchronized on it.
	 */
	private volatile ScheduledFuture<?> heartbeatFuture;

	/**
	 * Starts at construction time, so a reply before any successful send measures from
	 * construction.
	 */
	private volatile long sendTime = nowInMills();

	public Heartbeat(Connection conn, long heartbeatPeriodInSec, UInt16 cmd) {
		this.conn = conn;
		this.heartbeatPeriodInSec = heartbeatPeriodInSec;
		this.cmd = cmd;
	}

	@Override
	public void onChannelRead(InkeProtocol protocol) {
		if (protocol.cmd.equals(cmd)) {
			d(TAG, "接收到心跳回包: " + protocol.rescode);
			// TODO: rescode 判断
			long rtt = nowInMills() - sendTime;
			// rtt counts from the latest successful send, since only one timestamp is kept.
			conn.fireUserEvent(new HeartbeatEvent(rtt));
		}
	}

	@Override
	public void onConnectStart() {
		start();
	}

	@Override
	public void onShutdown() {
		stop();
	}


	private synchronized void start() {
		if (heartbeatFuture != null) {
			return;
		}

		// First send after 2 seconds, then every heartbeatPeriodInSec seconds; the null check
		// above makes repeated connect starts harmless.
		heartbeatFuture = ConnectionManager.executorService().scheduleAtFixedRate(this::sendHeartBeat, 2L, heartbeatPeriodInSec, TimeUnit.SECONDS);
	}

	private void sendHeartBeat() {
		i(TAG, "发送心跳, conn:" + conn);
		conn.send(conn.create(cmd), new Connection.Callback() {
			@Override
			public void onFail(int code, Throwable e) {
				e(TAG, "send heartbeat failed, code: " + code, e);
			}

			@Override
			public void onSuccess() {
				d(TAG, "send heartbeat success");
				sendTime = nowInMills();
			}
		});
	}

	private synchronized void stop() {
		d(TAG, "stop heartbeat, conn:" + conn);
		// heartbeatFuture 进入 cancel 状态后，就不会再执行 heartbeat 任务了
		if (heartbeatFuture != null) {
			// cancel(true) may interrupt a send in progress; clearing the field lets a later start
			// schedule again.
			heartbeatFuture.cancel(true);
			heartbeatFuture = null;
		}
	}
}
