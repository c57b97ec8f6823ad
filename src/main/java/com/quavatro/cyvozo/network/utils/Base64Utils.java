/*
 * Thin wrappers over android.util.Base64. Without explicit flags they use DEFAULT, whose encoded
 * output includes line breaks.
 */
package com.quavatro.cyvozo.network.utils;

import android.util.Base64;

public class Base64Utils {

    public static String encodeToString(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
