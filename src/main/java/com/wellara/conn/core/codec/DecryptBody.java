/*
 * Inbound pipeline step that decrypts a message body with the supplied function, stores the result
 * as text, then always passes the message on. Empty bodies and the commands in unDecryptCmds are
 * forwarded untouched. A failed decryption is logged and reported through the connection as a
 * DecryptFailEvent.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

import xin.banana.base.Function;

public class DecryptBody extends SimpleChannelInboundHandler<InkeProtocol> implements InkeNettyHandler {
    private static final String TAG = "MsgDecrypt";
    /**
     * Bodies of these commands are not decrypted, which leaves BROADCAST_FROM_SERVER bodies to
     * UnzipBody.
     */
    private static final List<UInt16> unDecryptCmds = Arrays.asList(
            Cmd.HAND_SHAKE_USER_CONNECTION,
            Cmd.BROADCAST_FROM_SERVER,
            Cmd.SUBSCRIBE
    );

    private final Connection conn;
    private final Function<byte[], byte[]> decrypt;

    public DecryptBody(Connection conn, Function<byte[], byte[]> decrypt) {
        super(InkeProtocol.class);
        this.conn = conn;
        this.decrypt = decrypt;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        decrypt(msg);
        ctx.fireChannelRead(msg);
    }

    private void decrypt(InkeProtocol msg) {
        if (ConnUtils.isArrayEmpty(msg.body)) {
            return;
        }
        if (unDecryptCmds.contains(msg.cmd)) {
            return;
        }

        try {
            byte[] decrypted = decrypt.apply(msg.body);
            msg.text = ConnUtils.bytes2Str(decrypted);
        } catch (Exception e) {
            ConnLog.e(TAG, "decrypt failed", e);
            // The message is still forwarded after a failure, with text left as it was.
            conn.fireUserEvent(new DecryptFailEvent(e, msg));
        }
    }

    /**
     * Carries the error and the message whose body could not be decrypted.
     */
    public static class DecryptFailEvent {
        public final Throwable cause;
        public final InkeProtocol msg;

        DecryptFailEvent(Throwable cause, InkeProtocol msg) {
            this.cause = cause;
            this.msg = msg;
        }
    }
}
