/*
 * Wraps and unwraps cached responses as JSON objects that hold a time and the response text.
 */
package com.quavatro.cyvozo.network.http;

import android.text.TextUtils;

import org.json.JSONObject;

public class NetWorkResultHelper {
    private static final String CACHE_TIME = "time";
    private static final String CACHE_DATA = "resultJsonStr";

    /**
     * Missing or unparsable input yields empty text stamped with the current time, which reqCache
     * then filters out; a missing time field also falls back to now.
     */
    public static NetWorkResultEntity crateCacheEntity(String cacheJsonStr) {
        String cacheStr = "";
        long cacheTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(cacheJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(cacheJsonStr);
                cacheTime = jsonObject.optLong(CACHE_TIME, System.currentTimeMillis());
                cacheStr = jsonObject.optString(CACHE_DATA, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return new NetWorkResultEntity(cacheStr, cacheTime);
    }


    /**
     * Stamps the text with the current time, so the text ok becomes {"time":<current
     * millis>,"resultJsonStr":"ok"}, the shape crateCacheEntity reads back.
     */
    public static String createCacheStr(String resultJsonStr) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CACHE_TIME, System.currentTimeMillis());
            jsonObject.put(CACHE_DATA, resultJsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


}
