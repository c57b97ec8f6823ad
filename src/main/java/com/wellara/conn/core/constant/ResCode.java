/*
 * Response codes as unsigned 16-bit values; 0x0071 to 0x0075 ask for a new handshake, a new login,
 * new keys, or a disconnect.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

@SuppressWarnings("unused")
public final class ResCode {

    /**
     * Shares 0x0000 with SUCCESS, so the two cannot be told apart by value alone.
     */
    public static final UInt16 REQUEST_RESPONSE = UInt16.of(0x0000);

    /**
     * 成功.
     */
    public static final UInt16 SUCCESS = UInt16.of(0x0000);

    /**
     * 服务端要求重新握手. 请开始加密通信.
     */
    public static final UInt16 RE_HANDSHAKE = UInt16.of(0x0071);

    /**
     * 服务端要求重新登录, 请开始加密通信.
     */
    public static final UInt16 RE_LOGIN = UInt16.of(0x0072);

    /**
     * RC4 Key过期, 请使用握手通道重新协商RC4密钥.
     */
    public static final UInt16 RC4_KEY_EXPIRED = UInt16.of(0x0073);

    /**
     * RSA 公钥版本号过期
     */
    public static final UInt16 RSA_KEY_EXPIRED = UInt16.of(0x0074);

    /**
     * 断开链接
     */
    public static final UInt16 BROKE_CONNECTION = UInt16.of(0x0075);
}
