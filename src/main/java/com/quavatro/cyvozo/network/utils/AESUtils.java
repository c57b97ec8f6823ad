/*
 * Encrypts and decrypts strings with AES in CBC mode under a 16-character key, returning or taking
 * Base64 ciphertext. It also encrypts strings with an RSA public key given as Base64 X.509 bytes,
 * and makes random 16-digit numeric account ids. The methods keep no state and share only the
 * constants and Base64Utils.
 */
package com.quavatro.cyvozo.network.utils;

import android.util.Log;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String TAG = "AESUtils";
    private static final String CHARSET = "UTF-8";
    private static final String RSA_ALGORITHM = "RSA";


    /**
     * AES/CBC 加密，key 同时用作 IV，要求长度为 16
     */
    public static String encryptAES(String content, String key) throws Exception {
        // The check counts characters, not bytes, so only 16 single-byte characters yield the 16
        // raw bytes of a 128-bit key.
        if (key == null || key.length() != 16) {
            Log.d(TAG, "key为null 或者 长度不是16位");
            return null;
        }
        byte[] raw = key.getBytes(CHARSET);
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, RSA_ALGORITHM);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is built from the key's own bytes, so decryptAES must be given the same key to
        // rebuild the IV.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(key.getBytes()));
        //加密：然后加密成base64
        return Base64Utils.encodeToString(cipher.doFinal(content.getBytes()));
    }


    /**
     * AES/CBC 解密，失败时返回 null
     */
    public static String decryptAES(String content, String key) throws Exception {
        // Every failure returns null instead of throwing: an invalid key, bad Base64, or a wrong
        // key or corrupted data that fails the padding check.
        try {
            if (key == null || key.length() != 16) {
                Log.d(TAG, "key为null 或者 长度不是16位");
                return null;
            }
            byte[] raw = key.getBytes(CHARSET);
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, RSA_ALGORITHM);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(key.getBytes()));

            byte[] encryptBytes = Base64Utils.decode(content);
            try {
                byte[] decryptBytes = cipher.doFinal(encryptBytes);
                // The bytes are decoded with the platform default charset, matching the getBytes()
                // call used in encryptAES.
                return new String(decryptBytes);
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * 使用 Base64 编码的 X509 公钥进行 RSA 加密
     */
    public static String encryptRSA(String content, String publicKeyBase64) throws Exception {
        // The key bytes must be an X.509 SubjectPublicKeyInfo encoding; other input makes
        // generatePublic throw, and the exception reaches the caller.
        byte[] keyBytes = Base64Utils.decode(publicKeyBase64);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
        RSAPublicKey rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
        // PKCS#1 v1.5 padding limits the UTF-8 input to the key size in bytes minus 11, for
        // example 245 bytes with a 2048-bit key.
        return Base64Utils.encodeToString(cipher.doFinal(content.getBytes(CHARSET)));
    }


    public static String getAccountIdByUUId(){

        int tmpHashCode = UUID.randomUUID().toString().hashCode();

        //HashCode可能是负值，取绝对值
        if(tmpHashCode < 0){
            tmpHashCode = -tmpHashCode;
        }

        // The absolute hash has at most 10 digits and is zero-padded to 15 after a leading "1"; a
        // hash of -123456 gives "1000000000123456".
        String accountId = "1" + String.format(Locale.US, "%015d", tmpHashCode);

        return accountId;
    }


}
