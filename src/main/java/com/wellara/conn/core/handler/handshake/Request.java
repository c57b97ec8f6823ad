/*
 * Builds the handshake request body. The version and the RSA key ID are written in clear, then a
 * block encrypted by the RsaManager holding a length-prefixed salted MD5 of the UID and a
 * length-prefixed random key. Field initializers run at construction, so each Request captures the
 * current key ID and a new random string.
 */
package com.wellara.conn.core.handler.handshake;

import com.wellara.conn.ConnectionManager;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.core.uint.UInt8;
import com.wellara.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.Charset;
import java.util.Locale;

class Request {

    private static final UInt16 VER = UInt16.of(1);
    private static final Charset UTF_8 = Charset.forName("utf-8");
    
    private UInt16 ver = VER;
    private UInt8 no = UInt8.of(ConnectionManager.getRsaManager().getPublicKey().publicId);
    /**
     * Package-visible so Handshake can keep it to decrypt the reply.
     */
    String rawRandomKey = ConnUtils.genRandomStr(8);
    private byte[] random_key = rawRandomKey.getBytes(UTF_8);
    private UInt16 random_key_len = UInt16.of(random_key.length);

    private byte[] key;
    private UInt16 com_len;

    Request(UInt64 uid) {
        key = getUidMd5(uid.rawValue).getBytes(UTF_8);
        com_len = UInt16.of(key.length);
    }

    private static String getUidMd5(long uid) {
        // The decimal UID plus a fixed suffix is digested and lowercased with a fixed locale, so
        // the result does not depend on device language.
        return ConnUtils.md5(String.valueOf(uid) + "::UID_SALT_PLACEHOLDER").toLowerCase(Locale.ENGLISH);
    }

    void writeToByteBuf(ByteBuf byteBuf) {
        ver.writeToByteBuf(byteBuf);
        no.writeToByteBuf(byteBuf);

        // Capacity is the two byte arrays plus two 2-byte length prefixes. A 32-byte digest and 8
        // random bytes give 32+2+2+8 = 44.
        ByteBuf src = Unpooled.buffer(key.length + 2 + 2 + random_key.length);
        try {
            com_len.writeToByteBuf(src);
            src.writeBytes(key);
            random_key_len.writeToByteBuf(src);
            src.writeBytes(random_key);

            byte[] bytes = new byte[src.readableBytes()];
            src.readBytes(bytes);
            byteBuf.writeBytes(ConnectionManager.getRsaManager().encrypt(bytes));
        } finally {
            src.clear();
            ReferenceCountUtil.release(src);
        }
    }
}
