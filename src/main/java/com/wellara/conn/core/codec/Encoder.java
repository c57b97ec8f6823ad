/*
 * Writes an InkeProtocol into a new ByteBuf in the same field order Decoder reads. It rewrites the
 * message while encoding: when the body or header arrays are empty it fills them from text or
 * headerInJson. It also recomputes both length fields from the arrays actually written.
 */
package com.wellara.conn.core.codec;

import android.text.TextUtils;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Mark;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

public class Encoder extends MessageToMessageEncoder<InkeProtocol> implements InkeNettyHandler {
    public static final String NAME = "inke-Encoder";

    public Encoder() {
        super(InkeProtocol.class);
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, InkeProtocol msg, List<Object> out) {
        ByteBuf byteBuf = encode(msg);
        out.add(byteBuf);
    }

    public ByteBuf encode(InkeProtocol msg) {
        // Capacity comes from length() and is only an initial size; the heap buffer grows if
        // needed.
        ByteBuf buffer = Unpooled.buffer(msg.length());

        msg.mark.writeToByteBuf(buffer);
        msg.version.writeToByteBuf(buffer);
        msg.basic.writeToByteBuf(buffer);
        // cmd, seq, uid and session start as null and must be set before encoding, or these calls
        // throw NullPointerException.
        msg.cmd.writeToByteBuf(buffer);
        msg.seq.writeToByteBuf(buffer);
        msg.uid.writeToByteBuf(buffer);
        msg.session.writeToByteBuf(buffer);
        msg.rescode.writeToByteBuf(buffer);

        if (ConnUtils.isArrayEmpty(msg.body) && !TextUtils.isEmpty(msg.text)) {
            msg.body = ConnUtils.str2Bytes(msg.text);
        }
        msg.bodyLength = UInt16.of(msg.body.length);
        msg.bodyLength.writeToByteBuf(buffer);
        buffer.writeBytes(msg.body);

        // The header length and bytes go after the body, and only when the mark flags a header,
        // matching FrameDecoder.
        if (Mark.hasHeader(msg.mark.intValue())) {
            if (ConnUtils.isArrayEmpty(msg.header) && !TextUtils.isEmpty(msg.headerInJson)) {
                msg.header = ConnUtils.str2Bytes(msg.headerInJson);
            }

            msg.headLen = UInt32.of(msg.header.length);
            msg.headLen.writeToByteBuf(buffer);
            buffer.writeBytes(msg.header);
        }

        return buffer;
    }
}
