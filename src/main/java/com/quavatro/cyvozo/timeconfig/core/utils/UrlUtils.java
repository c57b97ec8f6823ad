/*
 * Thin helpers over OkHttp's URL parser that add query parameters to a URL or read its host,
 * returning null for any string the parser rejects.
 */
package com.quavatro.cyvozo.timeconfig.core.utils;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.HttpUrl;

public class UrlUtils {

    public static String getUrl(String url, Map<String, String> params) {
        HttpUrl iUrl = HttpUrl.parse(url);
        if (iUrl == null) {
            return null;
        }
        HttpUrl.Builder builder = iUrl.newBuilder();
        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            builder.addQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }


    public static String getHost(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        return httpUrl.host();
    }

}
