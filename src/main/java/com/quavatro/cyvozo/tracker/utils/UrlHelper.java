/*
 * Builds a URL with a query string from any number of maps; the tracker uses it to attach its
 * common fields to the upload address.
 */
package com.quavatro.cyvozo.tracker.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlHelper {

    private UrlHelper() {
    }

    /**
     * Appends each non-null entry of the maps as a URL-encoded query parameter, after "?" or "&"
     * as the URL needs.
     */
    @SafeVarargs
    public static String makeUrl(String url, Map<String, String>... params) {
        // A null URL counts as "", so the result is only the query, such as "?a=1".
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        // Any "?" already in the URL means later parameters are joined with "&".
        boolean hasQuery = builder.indexOf("?") >= 0;
        if (params != null) {
            for (Map<String, String> map : params) {
                if (map == null) {
                    continue;
                }
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (entry.getKey() == null || entry.getValue() == null) {
                        continue;
                    }
                    // An empty builder counts as ending in "?", so no "&" is added straight after
                    // nothing.
                    char last = builder.length() > 0 ? builder.charAt(builder.length() - 1) : '?';
                    if (!hasQuery) {
                        builder.append('?');
                        hasQuery = true;
                    } else if (last != '?' && last != '&') {
                        builder.append('&');
                    }
                    builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                }
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
