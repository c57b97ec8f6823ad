/*
 * Command codes as unsigned 16-bit values. Handshake, login, heartbeat, subscribe, sync and push
 * codes lie in 0x4000–0x4FFF, the server key codes in 0x50xx, and COMMON is 0x0015.
 */
package com.wellara.conn.core.constant;

import com.wellara.conn.core.uint.UInt16;

@SuppressWarnings("unused")
public final class Cmd {
    /**
     * 用户链接握手
     */
    public static final UInt16 HAND_SHAKE_USER_CONNECTION = UInt16.of(0x4003);

    /**
     * 用户登录
     */
    public static final UInt16 LOGIN = UInt16.of(0x4004);

    /**
     * 心跳
     */
    public static final UInt16 HEART_BEAT_USER_CONNECTION = UInt16.of(0x4002);

    /**
     * 服务端获取密钥
     */
    public static final UInt16 SERVER_CRYPTO = UInt16.of(0x5003);
    /**
     * 服务端密钥响应
     */
    public static final UInt16 SERVER_CRYPTO_RESPONSE = UInt16.of(0x5004);

    /**
     * 公共命令
     */
    public static final UInt16 COMMON = UInt16.of(0x0015);

    /**
     * 订阅主题
     */
    public static final UInt16 SUBSCRIBE = UInt16.of(0x4C04);

    public static final UInt16 SYNC = UInt16.of(0x4020);

    /**
     * 0xB002 is 45058, above Short.MAX_VALUE, so it fits only as an unsigned 16-bit value.
     */
    public static final UInt16 BROADCAST_FROM_SERVER = UInt16.of(0xB002);

    public static final UInt16 PUSH = UInt16.of(0x4005);

    public static final UInt16 PUSH_ACK_TO_SERVER = UInt16.of(0x4011);

    public static final UInt16 PUSH_SYNC_FROM_SERVER = UInt16.of(0x4012);

}
