/*
 * Binds one RC4 key for a session. Incoming data is decrypted and then gunzipped, while outgoing
 * data is only encrypted, with no compression. Any failure is rethrown unchecked.
 */
package com.wellara.conn.core.crypto;

import com.wellara.conn.core.util.Gzip;

public class Rc4Manager {

    private final String key;

    public Rc4Manager(String key) {
        this.key = key;
    }

    /**
     * 先解密再解压
     */
    public byte[] decryptAndUnZip(byte[] src) {
        try {
            return Gzip.unzip(Rc4.base(src, key));
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] encrypt(byte[] src) {
        try {
            return Rc4.base(src, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
