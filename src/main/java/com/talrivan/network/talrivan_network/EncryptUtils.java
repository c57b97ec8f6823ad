/*
 * Turns an identifier into lowercase hex in two steps. encrypt reverses the characters and encodes
 * the result as UTF-8, then bytesToHexString writes two digits per byte. For example, "ab12"
 * becomes "21ba", which becomes "32316261". Null or empty input returns "".
 */
package com.talrivan.network.talrivan_network;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EncryptUtils {

    private static final byte[] HEX_ARRAY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /*
     * 将字符串反转
     */
    private static String reverses(String sourStr) {
        // split("") gives one element per UTF-16 char. These are reversed in place in the list and
        // joined back into one string.
        List<String> list = Arrays.asList(sourStr.split(""));
        Collections.reverse(list);
        ArrayList data = new ArrayList(list);
        if (data != null && data.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder(data.size());
            for (int i = 0; i < data.size(); i++) {
                stringBuilder.append((String)data.get(i));
            }
            return stringBuilder.toString();
        } else {
            return "";
        }

    }

    /*
     * 反转字符串后转为十六进制字符串
     */
    public static String encrypt(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return "";
        }
        oaid = reverses(oaid);
        return bytesToHexString(oaid.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHexString(byte[] bytes) {
        byte[] chars = new byte[bytes.length*2];
        int byteInt;
        for(int j = 0; j < bytes.length; ++j) {
            // Masking with 255 maps the signed byte to 0–255. For example, byte -81 becomes 175,
            // which gives the digit a (175>>4 = 10) and the digit f (175&15 = 15). The output is
            // always twice the input length.
            byteInt = bytes[j] & 255;
            //十六进制-位运算
            chars[j * 2] = HEX_ARRAY[byteInt >> 4 & 15];
            chars[j*2 + 1] = HEX_ARRAY[byteInt & 15];
        }
        return new String(chars, StandardCharsets.UTF_8);
    }
}
