/*
 * Holds the current RSA public key, whose ID each handshake sends, and encrypts handshake
 * payloads.
 */
package com.wellara.conn.core.crypto;

public interface RsaManager {

    void setPublicKey(RsaKey key);

    /**
     * @return 当前公钥,其ID每次握手时发送给服务器
     */
    RsaKey getPublicKey();

    /**
     * 握手时专用
     *
     * @return 使用当前公钥加密明文
     */
    byte[] encrypt(byte[] src);
}
