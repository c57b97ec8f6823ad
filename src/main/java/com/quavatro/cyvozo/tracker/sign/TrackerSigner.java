/*
 * Builds a request signature by joining the timestamp, the token, fixed parts passed through
 * xorString and the sign method, then returning the MD5 of that string through TrackerMd5Utils.
 */
package com.quavatro.cyvozo.tracker.sign;

import android.text.TextUtils;

import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;

public class TrackerSigner {
    /**
     * XORs each char with a fixed constant; calling it twice on a string gives back the original.
     */
    public static String xorString(String value) {
        char[] chars = value.toCharArray();
        for(int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (chars[i] ^ 20000);
        }
        return new String(chars);
    }

    public static String makeSignature(long timestamp, String token, String signMethod) {
        String str = null;

        // The token picks the layout: a token longer than 4 chars gets one fixed part after it, a
        // token of 1 to 4 chars also gets a trailing fixed part, and a null or empty token is left
        // out.
        if (!TextUtils.isEmpty(token) && token.length() > 4) {
            str = String.valueOf(timestamp)
                    + token
                    + xorString("")
                    + signMethod;
        } else if (!TextUtils.isEmpty(token) && token.length() <= 4) {
            str = String.valueOf(timestamp)
                    + token
                    + xorString("")
                    + signMethod
                    + xorString("");
        } else {
            str = String.valueOf(timestamp)
                    + xorString("")
                    + signMethod
                    + xorString("");
        }

        // getBytes uses the platform default charset.
        return TrackerMd5Utils.encode(str.getBytes());
    }
}
