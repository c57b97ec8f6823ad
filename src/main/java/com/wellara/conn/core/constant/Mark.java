/*
 * Tests bit 0x80 of a mark, which flags that a header follows. NORMAL is 9 with the bit clear;
 * MARK_WITH_HEADER is 137 (0x89) with it set.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.uint.UInt8;

/**
 * inke socket 协议的mark枚举
 * 最高位如果是1，表示有header，0表示不带header
 *
 */
@SuppressWarnings("unused")
public class Mark {

    private static final int MASK = 0x80;

    public static final UInt8 NORMAL = UInt8.of(9);

    public static final UInt8 MARK_WITH_HEADER = UInt8.of(137);

    public static boolean hasHeader(UInt8 mark) {
        return (mark.intValue() & MASK) == MASK;
    }

    public static boolean hasHeader(InkeProtocol protocol) {
        return hasHeader(protocol.mark);
    }

    /**
     * A negative byte still works: (byte) 0x89 is -119, and -119 & 0x80 is 0x80.
     */
    public static boolean hasHeader(byte markByte) {
        return (markByte & MASK) == MASK;
    }
    public static boolean hasHeader(int markByte) {
        return (markByte & MASK) == MASK;
    }

}
