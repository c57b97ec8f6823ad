/*
 * Turns each complete frame cut by FrameDecoder into an InkeProtocol by reading fields in wire
 * order: first the fixed fields, then the body, then the extended header's length and bytes when
 * the mark says a header exists. The frame slice is released once parsed, and strict mode adds a
 * length check on the result.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Mark;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.nio.ByteOrder;

public class Decoder extends FrameDecoder implements InkeNettyHandler {
    public static final String NAME = "inke-Decoder";

    public Decoder() {
        // 处理协议头
        super(ByteOrder.BIG_ENDIAN, InkeProtocol.BODY_LEN_FIELD_START, InkeProtocol.BODY_LEN_FIELD_LENGTH, InkeProtocol.HEAD_LEN_FIELD_LENGTH);
    }

    @Override
    public InkeProtocol decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // Null means FrameDecoder is still waiting for more bytes; otherwise the result is a
        // retained slice that this method owns.
        ByteBuf byteBuf = (ByteBuf) super.decode(ctx, in);
        if (byteBuf == null) {
            return null;
        }

        InkeProtocol msg;
        try {
            msg = readFromByteBuf(byteBuf);
        } finally {
            // Released in finally so the retained frame does not leak even when parsing throws.
            ReferenceCountUtil.release(byteBuf);
        }

        if (ConnectionManager.isStrictMode()) {
            msg.validate();
        }

        return msg;
    }

    private InkeProtocol readFromByteBuf(ByteBuf byteBuf) throws IOException {
        InkeProtocol msg = new InkeProtocol();
        msg.mark = UInt8.readFromByteBuf(byteBuf);
        msg.version = UInt16.readFromByteBuf(byteBuf);
        msg.basic = UInt8.readFromByteBuf(byteBuf);
        msg.cmd = UInt16.readFromByteBuf(byteBuf);
        msg.seq = UInt16.readFromByteBuf(byteBuf);
        msg.uid = UInt32.readFromByteBuf(byteBuf);
        msg.session = UInt32.readFromByteBuf(byteBuf);
        msg.rescode = UInt16.readFromByteBuf(byteBuf);
        msg.bodyLength = UInt16.readFromByteBuf(byteBuf);
        byte[] body = new byte[msg.bodyLength.intValue()];
        byteBuf.readBytes(body);
        msg.body = body;

        if (Mark.hasHeader(msg.mark.intValue())) {
            msg.headLen = UInt32.readFromByteBuf(byteBuf);

            // Header bytes are copied out through a slice, which leaves byteBuf's reader index
            // unchanged; the whole frame is released right after.
            ByteBuf header = byteBuf.slice(byteBuf.readerIndex(), msg.headLen.rawValue);
            byte[] headerArray = new byte[header.readableBytes()];
            header.readBytes(headerArray);
            msg.header = headerArray;
            msg.headerInJson = ConnUtils.bytes2Str(headerArray);
        }

        return msg;
    }
}
