/*
 * Helpers that turn HttpHeaders into an OkHttp Request.Builder and append query params to a url.
 */
package com.quavatro.cyvozo.network.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class HttpUtils {

    public static Request.Builder appendHeaders(HttpHeaders headers) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
                // header() replaces any earlier value, so each name appears once.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Appends each value of each param to the url, URL-encoded.
     */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        if (params == null || params.isEmpty()) return url;
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') > 0 ? "&" : "?");
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    // Only values are encoded; keys go in as given. Each pair is followed by '&',
                    // and the last one is cut off below.
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this path returns the url
            // without params.
            return url;
        }
        // If every value list is empty, this removes the '?' or '&' added above and the url comes
        // back unchanged.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
