/*
 * Hashes bytes with MD5 and renders digests as lowercase hex; encode returns the 32-character hex
 * string, or prints the stack trace and returns null if anything throws.
 */
package com.quavatro.cyvozo.atom.utils;

import java.security.MessageDigest;

/**
 * AtomMd5Utils
 * md5 加密功能
 */
public class AtomMd5Utils {


    private static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String encode(byte[] text) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(text);
            byte[] bytes = messageDigest.digest();
            return bytesToHexString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bytesToHexString
     * @param bytes
     * @return String
     */
    public static String bytesToHexString(byte[] bytes) {
        // Two hex characters per byte, high nibble first: byte 0xAB (-85) widens to 0xFFFFFFAB,
        // then >>> 4 and & 0x0F give 0xA, so the byte becomes "ab".
        char str[] = new char[bytes.length * 2];
        int k = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];

            str[k++] = hexDigits[b >>> 4 & 0x0F];
            str[k++] = hexDigits[b & 0x0F];
        }
        return new String(str);
    }

}
