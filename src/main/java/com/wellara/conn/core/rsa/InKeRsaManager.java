/*
 * Keeps the RSA public key and its id in private SharedPreferences. encrypt reads the current key
 * and passes it with the content to RsaUtils.encryUAC. It turns that result into a PublicKey,
 * encrypts the content with it, and wraps any failure in a RuntimeException.
 */
package com.wellara.conn.core.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.conn.core.crypto.RsaManager;

import java.security.PublicKey;

/**
 * RSA 密钥管理
 */
public class InKeRsaManager implements RsaManager {

    private static final String PREF = "RSA-PREF";
    private static final String KEY_PUBLIC_ID = "PUBLIC_ID";
    private static final String KEY_PUBLIC_KEY = "PUBLIC_KEY";

    private static final String TAG = "a";
    private static final String PUBLIC_KEY = "WSQpWK0QMCaQCSl3NAOLKAEKK4QXKNMLsAULqANsEWnOg/kwLblL+ffcQlj4jQ6MCtbxP8Qw" +
        "U1DiXlxt7ZR7qMbzTwBGe0l/YtYMD6BmAo4ffD56iugaKaV+RRNSoRjookhIRTMpSZzLWHgZqTE49jyPQYzQCzdcSiqXbSEpQ1Ie2T/1FBX" +
        "sDoPYvzFo8eaXiY51KFQBCgGPD+xbzgSNKAKL";

    private Context context;

    public InKeRsaManager(Context ctx) {
        context = ctx;
    }

    @Override
    public byte[] encrypt(byte[] content) {
        RsaKey localPublicKey = getPublicKey();
        String encryUAC = RsaUtils.encryUAC(localPublicKey.publicKey, content);

        try {
            PublicKey rsachiperPublicKey = RsaUtils.getPublicKey(encryUAC);
            return RsaUtils.encrypt(content, rsachiperPublicKey);
        } catch (Exception e) {
            throw new RuntimeException("RSA 问题", e);
        }
    }

    @Override
    public void setPublicKey(RsaKey key) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following getPublicKey already sees the new key and id.
        getPref().edit().putInt(KEY_PUBLIC_ID, key.publicId).putString(KEY_PUBLIC_KEY, key.publicKey).apply();
    }

    @Override
    public RsaKey getPublicKey() {
        // 未保存时使用内置的默认公钥
        SharedPreferences pref = getPref();
        String asString = pref.getString(KEY_PUBLIC_KEY, PUBLIC_KEY);
        // setPublicKey stores the key and id together, so when nothing is saved both defaults
        // apply, giving id 1 with the built-in key.
        int anInt = pref.getInt(KEY_PUBLIC_ID, 1);
        return new RsaKey(anInt, asString);
    }

    private SharedPreferences getPref() {
        //返回一个SharedPreferences对象，该对象的作用是用来保存一些轻量级的key-values键值对数据
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
