/*
 * Builds and reads query strings. getUrlStr appends the common params and then the request params
 * to a url, encoding each key and value as UTF-8 form data. It skips any key that the url's own
 * query already carries. getParamsMap and getUrlQuery parse an existing query back into decoded
 * pairs, and sign passes its inputs straight to SecureSignHelper.
 */
package com.quavatro.cyvozo.network.builder;

import com.quavatro.cyvozo.iknetworksigner.SecureSignHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLBuilderHelper {

    private static final URLBuilderHelper INSTANCE = new URLBuilderHelper();

    public static URLBuilderHelper ins() {
        return INSTANCE;
    }

    public String getUrlStr(String url, Map<String, String> commonParams) {
        return getUrlStr(url, commonParams, null);
    }

    /**
     * Appends the common params, then the params, URL-encoded; null values and keys the url
     * already carries are skipped.
     */
    public String getUrlStr(String url, Map<String, String> commonParams, Map<String, Object> params) {
        // Existing keys are decoded, so a url carrying a%20b=1 blocks a param named "a b".
        Map<String, String> present = getParamsMap(url);
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.contains("?");
        Map<String, Object> all = new LinkedHashMap<>();
        if (commonParams != null) all.putAll(commonParams);
        if (params != null) all.putAll(params);
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            // A key found in both maps takes the request param's value, because putAll overwrites
            // it while keeping the common param's position.
            if (entry.getKey() == null || entry.getValue() == null || present.containsKey(entry.getKey())) continue;
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    /**
     * The decoded query params of a url, in order.
     */
    public static Map<String, String> getParamsMap(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        String query = getUrlQuery(url);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            // A pair without = maps to an empty value, so "flag&x=1" gives flag="" and x="1". A
            // repeated key keeps its last value.
            map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return map;
    }

    /**
     * The raw query of a url, "" when it has none.
     */
    public static String getUrlQuery(String uri) {
        try {
            String query = new URI(uri).getRawQuery();
            return query == null ? "" : query;
        } catch (Exception e) {
            // Fallback for strings that URI rejects, such as ones with spaces: everything after
            // the first ? is taken as the query, including any fragment.
            int i = uri == null ? -1 : uri.indexOf('?');
            return i < 0 ? "" : uri.substring(i + 1);
        }
    }

    public static String sign(String platform, String body, String method, String ts, String query, String secret) {
        return SecureSignHelper.sign(platform, body, method, ts, query, secret);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
