/*
 * Builds the signature: checks that the required inputs are not empty, then MD5-hashes the body
 * and Base64-encodes it. It joins bundle id, body hash, method, timestamp and query with newlines,
 * HMAC-SHA1s that text with the secret and Base64-encodes the result.
 */
package com.quavatro.cyvozo.iknetworksigner;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecureSignHelper {

    /**
     * 进行加签步骤
     *
     * @param bundleID     业务标识
     * @param bodyStr      POST 请求的 body，GET 请求为空字符串即可
     * @param method       请求的 HTTP 方法，"POST"或"GET"
     * @param ts           加签的时间戳（ms）
     * @param query        URL 中的 Query 字段，即问号(?)后面的字符串
     * @param accessSecret HmacSHA1 签名密钥
     * @return 加签后的 Base64 字符串
     */
    public static String sign(String bundleID, String bodyStr, String method, String ts, String query, String accessSecret) {

        // An empty required field returns "", which the interceptor treats as "do not sign"; only
        // the body may be empty.
        if (TextUtils.isEmpty(bundleID) ||
                TextUtils.isEmpty(method) ||
                TextUtils.isEmpty(ts) ||
                TextUtils.isEmpty(query) ||
                TextUtils.isEmpty(accessSecret)) {
            return "";
        }

        // bodyStr 是可以空的
        String md5str = "";
        if (!TextUtils.isEmpty(bodyStr)) {
            // The body is turned into bytes with the default charset; its 16-byte digest becomes
            // 24 Base64 characters, and the regex then strips the line break Base64.DEFAULT adds.
            md5str = Base64.encodeToString(md5(bodyStr.getBytes()), Base64.DEFAULT);
            md5str = md5str.replaceAll("[\\s*\t\n\r]", "");
        }

        //准备签名的字符串
        String plainSignaturStr =
                bundleID + "\n" +
                        md5str + "\n" +
                        method.toUpperCase() + "\n" +
                        ts + "\n" +
                        query;

        //签名
        String signature = hmacSha1Base64(plainSignaturStr.getBytes(), accessSecret.getBytes());

        if (null != signature) {
            // 处理回车
            signature = signature.replaceAll("[\\s*\t\n\r]", "");
        }

        return signature;
    }

    private static byte[] md5(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * The secret's default-charset bytes are the HMAC key; a missing algorithm or a rejected key
     * returns "".
     */
    private static String hmacSha1Base64(byte[] data, byte[] key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data);
            return Base64.encodeToString(rawHmac, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }
}
