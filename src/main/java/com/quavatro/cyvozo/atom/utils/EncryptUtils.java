package com.quavatro.cyvozo.atom.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * EncryptUtils
 */
public class EncryptUtils {

    /**
     * encrypt
     * 加密
     * @param text 明文
     * @return String 暗文
     */
    @NonNull
    public static String encrypt(@NonNull String text) {
        // Reverses the text, then hex-encodes its bytes in the platform default charset, e.g. "ab"
        // gives "6261".
        return toHexString(reverse(text));
    }

    @NonNull
    private static String toHexString(@NonNull String text) {
        return TextUtils.isEmpty(text) ? "" : AtomMd5Utils.bytesToHexString(text.getBytes());
    }

    /**
     * 文字反转
     * @param text 原文
     * @return 反转后的文字
     */
    @NonNull
    private static String reverse(@NonNull String text) {
        return TextUtils.isEmpty(text) ? "" : new StringBuilder(text).reverse().toString();
    }

    /**
     * 16进制编码后进行文字反转
     * @param text 原文
     * @return String
     */
    @NonNull
    public static String reverseHexString(@NonNull String text) {
        // Hex-encodes first, then reverses the hex, e.g. "ab" gives "6126".
        return reverse(toHexString(text));
    }
}
