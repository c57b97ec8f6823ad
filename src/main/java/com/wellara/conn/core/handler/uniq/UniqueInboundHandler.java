/*
 * Netty inbound handler that drops any packet whose JSON header holds a msg-id the shared Unique
 * has already recorded, and logs a warning for it. Any other packet is passed to the next handler.
 * A packet with no header, no msg-id or an unreadable header counts as new.
 */
package com.wellara.conn.core.handler.uniq;

import android.text.TextUtils;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.codec.InkeNettyHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

import xin.banana.base.Optional;

import static com.wellara.conn.core.util.ConnLog.e;
import static com.wellara.conn.core.util.ConnLog.w;

/**
 * InBound 消息去重
 */
public class UniqueInboundHandler extends SimpleChannelInboundHandler<InkeProtocol> implements InkeNettyHandler {

	private static final String TAG = "UniqueInboundHandler";

	private volatile Unique unique;

	public UniqueInboundHandler(Unique unique) {
		this.unique = unique;
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
		if (!isDuplicate(msg)) {
			// 不是重复消息
			ctx.fireChannelRead(msg);
		} else {
			// 收到重复数据丢弃
			w(TAG, "收到重复的消息，msg: " + msg);
		}
	}

	public boolean isDuplicate(InkeProtocol protocol) {
		Optional<Long> id = getId(protocol);
		// unique.isDuplicate also records the id on its first sighting, so a packet without an id
		// never touches the set.
		return id.isPresent() && unique.isDuplicate(id.get());
	}

	static Optional<Long> getId(InkeProtocol protocol) {
		try {
			String headerInJson = protocol.headerInJson;

			// 检验头信息
			if (TextUtils.isEmpty(headerInJson)) {
				return Optional.empty();
			}

			JSONObject object = new JSONObject(headerInJson);
			if (!object.has("msg-id")) {
				return Optional.empty();
			}

			return Optional.of(object.getLong("msg-id"));
		} catch (Exception e) {
			e(TAG, "获取 msgId failed", e);
			return Optional.empty();
		}
	}
}
