/*
 * Turns bytes into a lower-case hex string with no separators.
 */
package com.quavatro.cyvozo.tracker.utils;

public final class Hex {

    private Hex() {
    }

    /**
     * Two lower-case hex digits for each byte.
     */
    public static String encodeHexString(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The masks keep the sign of a negative byte out of the digits: byte -1 gives "ff",
            // not "-1".
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
