/*
 * Adds a handshake, then login, sequence and body transformation handlers on top of Connection.
 * When a channel becomes active the handshake request goes out; a successful HandshakeResultEvent
 * starts login, and a successful LoginResultEvent is only logged. The handshake object supplies
 * the encrypt and decrypt functions used by the pipeline, and the constructor creates it before
 * any channel can be built.
 */
package com.wellara.conn.conn;

import com.wellara.conn.core.codec.DecryptBody;
import com.wellara.conn.core.codec.EncryptBody;
import com.wellara.conn.core.codec.UnzipBody;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.constant.Version;
import com.wellara.conn.core.handler.handshake.Handshake;
import com.wellara.conn.core.handler.handshake.HandshakeResultEvent;
import com.wellara.conn.core.handler.login.LoginResultEvent;
import com.wellara.conn.core.handler.uniq.UniqueInboundHandler;
import com.wellara.conn.core.handler.uniq.UniqueOutboundHandler;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.core.util.ConnLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;

public class HandshakeConnection extends Connection {
    private static final String TAG = "HandshakeConnection";
    private final Handshake handshake;

    public HandshakeConnection(UInt64 uid) {
        super(uid, Version.V_1);
        this.handshake = new Handshake(this, Cmd.HAND_SHAKE_USER_CONNECTION);

        // Appended after the observers that the base constructor registered.
        registerConnStateObserver(handshake);
        registerConnStateObserver(login);
    }

    @Override
    protected void onChannelActive(ChannelHandlerContext ctx) {
        // Observers are notified first, then the handshake request goes out on the new channel.
        super.onChannelActive(ctx);
        ConnLog.i(TAG, "1. channelActive, start handshake");
        handshake.handshake();
    }

    @Override
    protected void onUserEvent(Object evt) {
        super.onUserEvent(evt);
        // Observers see every event before it is tested. A failed handshake does not start login
        // and matches neither check.
        boolean handshake_ok = evt instanceof HandshakeResultEvent && ((HandshakeResultEvent) evt).success;

        if (handshake_ok) {
            ConnLog.i(TAG, "2. handshake success, start login");
            login.login();
            return;
        }

        // 检查是否登录成功
        boolean login_ok = evt instanceof LoginResultEvent && ((LoginResultEvent) evt).success;
        if (login_ok) {
            ConnLog.i(TAG, "3. login success, prepared for business msg. Oh Ye!");
        }
    }

    @Override
    protected void assembleInboundPipeline(ChannelPipeline pipeline) {
        super.assembleInboundPipeline(pipeline);
        // Inbound messages pass Decoder, then unzip, then decrypt with the handshake's function,
        // and unique handling comes last.
        pipeline.addLast("inke-decode-body", new UnzipBody(this));
        pipeline.addLast("inke-decrypt", new DecryptBody(this, handshake::decrypt)); // in

        // deal with the reliability msg at last
        pipeline.addLast("unique-msg", new UniqueInboundHandler(getUnique()));
    }

    @Override
    protected void assembleOutboundPipeline(ChannelPipeline pipeline) {
        super.assembleOutboundPipeline(pipeline);
        // Outbound writes travel tail to head, so a message is encrypted first, then passes the
        // unique handler, then Encoder.
        pipeline.addLast("reliable-support", new UniqueOutboundHandler(getUnique()));
        pipeline.addLast("inke-encrypt", new EncryptBody(this, handshake::encrypt)); // out
    }
}
