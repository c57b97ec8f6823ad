/*
 * Produces MD5 hex strings via DigestUtils.md5Hex: empty text gives an empty string, and a hashing
 * exception gives null.
 */
package com.cyvozo.gift.spine.utils;

import com.quavatro.cyvozo.base.utils.digest.DigestUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

public class MD5UtilsCompat {

    private MD5UtilsCompat() {

    }

    public static String encode(String text) {
        if (StringUtils.isEmpty(text)) {
            return "";
        }
        // getBytes uses the platform default charset.
        byte[] data = text.getBytes();
        return encode(data);
    }

    public static String encode(byte[] data) {
        try {
            return DigestUtils.md5Hex(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
