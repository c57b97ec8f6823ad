/*
 * Inbound pipeline step that gunzips the body of BROADCAST_FROM_SERVER messages into text and
 * forwards every message, including ones it skips or fails on. Empty bodies and other commands
 * pass through unchanged. A failed unzip is logged with the message and reported through the
 * connection as an UnzipFailedEvent.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;
import com.wellara.conn.core.util.Gzip;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

public class UnzipBody extends SimpleChannelInboundHandler<InkeProtocol> implements InkeNettyHandler {
    private static final String TAG = "MsgBodyDecoder";
    /**
     * Only this command's body is unzipped; DecryptBody skips the same command, so for it text is
     * set only here.
     */
    private static final List<UInt16> NEED_DECODE_CMDS = Arrays.asList(
            Cmd.BROADCAST_FROM_SERVER
    );
    private final Connection conn;

    public UnzipBody(Connection conn) {
        super(InkeProtocol.class);
        this.conn = conn;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        decodeBody(msg);
        ctx.fireChannelRead(msg);
    }

    public void decodeBody(InkeProtocol msg) {
        if (ConnUtils.isArrayEmpty(msg.body)) {
            return;
        }

        if (!NEED_DECODE_CMDS.contains(msg.cmd)) {
            return;
        }

        try {
            byte[] unzip = Gzip.unzip(msg.body);
            msg.text = ConnUtils.bytes2Str(unzip);
        } catch (Exception e) {
            ConnLog.e(TAG, "解压消息体失败: " + msg, e);
            conn.fireUserEvent(new UnzipFailedEvent(e, msg));
        }
    }

    /**
     * Carries the unzip error and the affected message.
     */
    public static class UnzipFailedEvent {
        public final Exception cause;
        public final InkeProtocol msg;

        UnzipFailedEvent(Exception cause, InkeProtocol msg) {
            this.cause = cause;
            this.msg = msg;
        }
    }
}
