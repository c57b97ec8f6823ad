/*
 * Protocol version codes as unsigned 16-bit values: V_1 is 3, V_2 is 2.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

@SuppressWarnings("unused")
public final class Version {

    public static final UInt16 V_1 = UInt16.of(0x0003);
    public static final UInt16 V_2 = UInt16.of(0x0002);

}
