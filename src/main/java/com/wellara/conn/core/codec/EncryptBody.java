package com.wellara.conn.core.codec;

import android.text.TextUtils;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.Arrays;
import java.util.List;

import xin.banana.base.Function;

public class EncryptBody extends ChannelOutboundHandlerAdapter implements InkeNettyHandler {
    private static final String TAG = "MsgEncrypt";
    private static final List<UInt16> unEncryptCmds = Arrays.asList(
            Cmd.HAND_SHAKE_USER_CONNECTION,
            Cmd.SUBSCRIBE,
            Cmd.SYNC
    );

    private final Connection conn;
    private final Function<byte[], byte[]> encrypt;

    public EncryptBody(Connection conn, Function<byte[], byte[]> encrypt) {
        this.conn = conn;
        this.encrypt = encrypt;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof InkeProtocol) {
            encrypt(((InkeProtocol) msg));
        }

        super.write(ctx, msg, promise);
    }

    private void encrypt(InkeProtocol msg) {
        if (unEncryptCmds.contains(msg.cmd)) {
            return;
        }
        if (ConnUtils.isArrayEmpty(msg.body) && !TextUtils.isEmpty(msg.text)) {
            msg.body = ConnUtils.str2Bytes(msg.text);
        }
        if (ConnUtils.isArrayEmpty(msg.body)) {
            return;
        }

        try {
            msg.body = encrypt.apply(msg.body);
        } catch (Exception e) {
            ConnLog.e(TAG, "encrypt", e);
            conn.fireUserEvent(new EncryptFailEvent(e, msg));
        }
    }

    public static class EncryptFailEvent {
        public final Throwable cause;
        public final InkeProtocol msg;

        EncryptFailEvent(Throwable cause, InkeProtocol msg) {
            this.cause = cause;
            this.msg = msg;
        }
    }
}
