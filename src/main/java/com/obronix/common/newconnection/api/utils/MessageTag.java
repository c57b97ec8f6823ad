/*
 * Holds the short JSON key strings and the unsigned 16-bit command number that the long-connection
 * code uses to read and build system messages.
 */
package com.obronix.common.newconnection.api.utils;

import com.wellara.conn.core.uint.UInt16;

/**
 * Desc 系统消息文件
 */
public class MessageTag {

    public static final String SERVER_MSGS = "ms";
    public static final String SERVER_MSG_TIP = "tp";
    public static final String SERVER_MSG_P = "p";
    public static final String SERVER_MSG_DEST = "dest";
    public static final String SERVER_MSG_LIVEID = "liveid";
    public static final String SERVER_MSG_USERID = "userid";

    public static class MessageCmd {
        /**
         * Command 21, wrapped as a UInt16 so it can be used where the protocol expects an unsigned
         * 16-bit command value.
         */
        public static final UInt16 COMMON_MSG = UInt16.of(21);
    }
}
