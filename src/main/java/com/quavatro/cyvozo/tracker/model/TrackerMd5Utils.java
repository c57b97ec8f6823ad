/*
 * Computes an MD5 digest of a byte array and renders it as 32 lower-case hex characters, two per
 * digest byte.
 */
package com.quavatro.cyvozo.tracker.model;

import java.security.MessageDigest;

public class TrackerMd5Utils {
    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * Returns null instead of throwing if the digest step fails, after printing the stack trace.
     */
    public static String encode(byte[] origin) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(origin);
            resultString = bytesToHexString(md.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultString;
    }

    public static String bytesToHexString(byte[] bytes) {
        char buf[] = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            int c = b;
            // Maps the signed byte to 0..255: byte -1 becomes 255, giving indexes 15 and 15, so
            // "ff"; byte 26 gives indexes 1 and 10, so "1a".
            if (c < 0) {
                c += 256;
            }
            buf[index++] = hexDigits[c >>> 4];  // 取字节中高 4 位的数字转换
            buf[index++] = hexDigits[c & 0xf];     // 取字节中低 4 位的数字转换
        }
        return new String(buf);
    }
}
