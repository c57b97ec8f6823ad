/*
 * Cuts the inbound byte stream into whole frames. Each frame is a fixed part ending with a
 * body-length field, then the body. When the first byte's mark flags it, a length field and that
 * many extended-header bytes follow. decode only peeks at lengths with absolute reads and returns
 * null until a full frame is buffered, leaving the bytes for ByteToMessageDecoder to keep
 * accumulating. A complete frame is handed out as a retained slice and the reader index moves past
 * it, so the subclass must release the slice.
 */
package com.wellara.conn.core.codec;

import com.wellara.conn.core.constant.Mark;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteOrder;
import java.util.List;

/**
 * 处理协议头
 */
public abstract class FrameDecoder extends ByteToMessageDecoder {
    private final ByteOrder byteOrder;
    private final int bodyLenFieldOffset;
    private final int bodyLenFieldLength;
    private final int bodyLenFieldEndOffset;
    private final int headLenFieldLength;

    public FrameDecoder(ByteOrder byteOrder, int bodyLenFieldOffset, int bodyLenFieldLength, int headLenFieldLength) {
        this.byteOrder = byteOrder;
        this.bodyLenFieldOffset = bodyLenFieldOffset;
        this.bodyLenFieldLength = bodyLenFieldLength;
        this.bodyLenFieldEndOffset = bodyLenFieldOffset + bodyLenFieldLength;
        this.headLenFieldLength = headLenFieldLength;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        Object decoded = decode(ctx, in);
        if (decoded != null) {
            out.add(decoded);
        }
    }

    protected Object decode(ChannelHandlerContext ctx, ByteBuf buffer) throws Exception {
        // The mark byte is needed to know whether a header length follows the body.
        if (buffer.readableBytes() < 1) {
            return null;
        }
        boolean hasHeader = hasHeader(buffer);

        int bodyLenFieldStartIndex = this.bodyLenFieldOffset;
        int bodyLenFieldEndIndex = this.bodyLenFieldEndOffset;

        // 至少得等拿到包体长度
        if (buffer.readableBytes() < bodyLenFieldEndIndex) {
            return null;
        }

        int bodyLen = readLen(buffer, buffer.readerIndex() + bodyLenFieldStartIndex, this.bodyLenFieldLength);
        // With Decoder's settings the body-length field ends at byte 20, so a 10-byte body gives
        // msgLength 30.
        int msgLength = bodyLenFieldEndIndex + bodyLen;

        if (hasHeader) {
            // 包含 header 时, 至少得等拿到 headLength
            if (buffer.readableBytes() < msgLength + headLenFieldLength) {
                return null;
            }
            // Continuing the example, the header length is read at offset 30 once 34 bytes are
            // readable; a value of 5 makes the frame 30 + 4 + 5 = 39 bytes.
            int headLen = readLen(buffer, buffer.readerIndex() + msgLength, this.headLenFieldLength);
            msgLength = msgLength + headLenFieldLength + headLen;
        }

        if (buffer.readableBytes() < msgLength) {
            return null;
        } else {
            int readerIndex = buffer.readerIndex();
            // The slice shares memory with the cumulation and carries its own reference, which
            // Decoder releases after parsing.
            ByteBuf frame = buffer.retainedSlice(readerIndex, msgLength);
            buffer.readerIndex(readerIndex + msgLength);
            return frame;
        }
    }


    /**
     * 判断协议头是否带扩展头部
     *
     * @param in 待读取的数据
     * @return boolean
     */
    private boolean hasHeader(ByteBuf in) {
        byte mark = in.getByte(in.readerIndex());
        return Mark.hasHeader(mark);
    }

    private int readLen(ByteBuf buf, int offset, int len) {
        ByteBuf bufOrder = buf.order(this.byteOrder);

        long fieldVal;
        switch(len) {
            case 1:
                fieldVal = (long)bufOrder.getUnsignedByte(offset);
                break;
            case 2:
                fieldVal = (long)bufOrder.getUnsignedShort(offset);
                break;
            case 3:
                fieldVal = (long)bufOrder.getUnsignedMedium(offset);
                break;
            case 4:
                fieldVal = bufOrder.getUnsignedInt(offset);
                break;
            case 5:
            case 6:
            case 7:
            default:
                throw new DecoderException("unsupported lengthFieldLength: " + this.bodyLenFieldLength + " (expected: 1, 2, 3, 4, or 8)");
            case 8:
                fieldVal = bufOrder.getLong(offset);
        }

        // Unsigned 4-byte values above Integer.MAX_VALUE are rejected with CorruptedFrameException
        // instead of being cast to a negative int.
        if(fieldVal > Integer.MAX_VALUE) {
            throw new CorruptedFrameException("too long len: " + fieldVal + ", exceed" + Integer.MAX_VALUE);
        } else {
            return (int) fieldVal;
        }
    }
}
