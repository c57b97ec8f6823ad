/*
 * Netty outbound handler that rewrites the JSON header of each outgoing InkeProtocol and passes
 * other messages on unchanged. It adds max-id, the largest inbound id the shared Unique still
 * holds, and xid, a positive number from a counter shared by all instances. A missing header
 * becomes a new JSON object.
 */
package com.wellara.conn.core.handler.uniq;

import android.text.TextUtils;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.InkeNettyHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import static com.wellara.conn.core.util.ConnLog.e;

/**
 * OutBound 消息头添加 max-id 与 xid
 */
public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter implements InkeNettyHandler {

	private static final String TAG = "UniqueOutboundHandler";

	private volatile Unique unique;

	/**
	 * Static, so one xid sequence covers every handler instance in the process.
	 */
	private static AtomicInteger xid = new AtomicInteger(0);

	public UniqueOutboundHandler(Unique unique) {
		this.unique = unique;
	}

	@Override
	public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
		if (msg instanceof InkeProtocol) {
			InkeProtocol protocol = (InkeProtocol) msg;
			// Each step parses and re-serializes the header, so xid is added to a header that
			// already holds max-id.
			addLocalMaxId(protocol);
			addXid(protocol);
		}
		super.write(ctx, msg, promise);
	}

	public void addLocalMaxId(InkeProtocol protocol) {
		// Skipped until at least one inbound id has been recorded.
		unique.getMaxId().ifPresent(maxId -> {
			try {
				String headerInJson = protocol.headerInJson;
				JSONObject object;
				if (TextUtils.isEmpty(headerInJson)) {
					object = new JSONObject();
				} else {
					object = new JSONObject(headerInJson);
				}

				object.put("max-id", maxId);

				protocol.headerInJson = object.toString();
			} catch (Exception e) {
				// On failure the header stays as it was and the write still goes ahead.
				e(TAG, "添加max-id发生异常", e);
			}
		});
	}

	public void addXid(InkeProtocol protocol) {
		try {
			String headerInJson = protocol.headerInJson;
			JSONObject object;
			if (TextUtils.isEmpty(headerInJson)) {
				object = new JSONObject();
			} else {
				object = new JSONObject(headerInJson);
			}

			int nextXid = xid.incrementAndGet();
			// At Integer.MAX_VALUE the increment wraps to a negative value; the counter is reset
			// and yields 1, so xid stays within 1..Integer.MAX_VALUE.
			if (nextXid < 0) {
				xid.getAndSet(0);
				nextXid = xid.incrementAndGet();
			}

			object.put("xid", nextXid);

			protocol.headerInJson = object.toString();
		} catch (Exception e) {
			// The message is still written, without an xid.
			e(TAG, "添加xid发生异常", e);
		}
	}
}
