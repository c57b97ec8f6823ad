/*
 * Basic field values as unsigned 8-bit numbers: 0 is normal, 1 marks a single-push reply.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt8;

@SuppressWarnings("unused")
public final class Basic {

    /**
     * 正常
     */
    public static final UInt8 NORMAL = UInt8.of(0);

    /**
     * 单推回包
     */
    public static final UInt8 SINGLE_PUSH_RESPONSE = UInt8.of(1);
}
