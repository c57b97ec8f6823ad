package com.talrivan.network.talrivan_network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Static helpers that join a base URL, an extra query string and parameters.
 */
public class UrlUtils {

    private static final String TAG = "UrlUtils";
    private static final String UTF_8 = "UTF-8";

    private UrlUtils() {
    }

    /**
     * build http get url
     *
     * @param requestUrl    url
     * @param params        普通参数
     * @param requestAtom   附加参数串
     * @return              url query String
     */
    public static String buildGetUrl(String requestUrl, Map<String, ?> params, String requestAtom) {
        // requestUrl must be non-null, because buildUrlWithAtom calls contains on it.
        StringBuilder urlSb = buildUrlWithAtom(requestUrl, requestAtom);
        addRequestParams(urlSb, params);

        return urlSb.toString();
    }

    /**
     * 添加普通参数
     */
    private static void addRequestParams(StringBuilder url, Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Every parameter is prefixed with "&" and its key and value are URL-encoded, using
                // the value's toString. With no atom, "h/p" plus {k=v} gives "h/p?&k=v".
                url.append("&");
                url.append(encode(String.valueOf(entry.getKey())));
                url.append("=");
                url.append(encode(String.valueOf(value)));
            }
        }
    }

    private static String getNumber(double d) {
        boolean isInt = (Math.ceil(d) == d) && (Math.floor(d) == d);
        if (isInt) {
            int intValue = (int) Math.ceil(d);
            return String.valueOf(intValue);
        }
        return String.valueOf(d);

    }

    private static String encode(String source) {
        try {
            return URLEncoder.encode(source, UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException("impossible", e);
        }
    }


    /**
     * build http post url
     *
     * @param requestUrl  url
     * @param params      普通参数
     * @param requestAtom 附加参数串
     * @return url query String
     */
    public static String buildPostUrl(String requestUrl, Map<String, ?> params,
                                      String requestAtom) {
        StringBuilder urlSb = buildUrlWithAtom(requestUrl, requestAtom);
        addRequestParams(urlSb, params);

        return urlSb.toString();
    }

    /**
     * 添加requestAtom参数
     *
     * @param requestUrl  url
     * @param requestAtom 附加参数串，开头的"&"会被去掉
     * @return StringBuilder with atom
     */
    private static StringBuilder buildUrlWithAtom(String requestUrl, String requestAtom) {
        StringBuilder url = new StringBuilder(requestUrl);
        // An existing query string is kept, and "?" is added only when none is present.
        if (!requestUrl.contains("?")) {
            url.append("?");
        }

        if (!TextUtils.isEmpty(requestAtom)) {
            // Only one leading "&" is stripped.
            if (requestAtom.startsWith("&")) {
                requestAtom = requestAtom.substring(1, requestAtom.length());
            }


            int urlLen = url.length();
            // A URL that ends in "?" takes the atom directly, and any other URL gets "&" first.
            // For example, "h/p" plus "&y=2" gives "h/p?y=2", while "h/p?x=1" plus "y=2" gives
            // "h/p?x=1&y=2".
            if (TextUtils.equals(url.substring(urlLen - 1, urlLen), "?")) {
                url.append(requestAtom);
            } else {
                url.append("&");
                url.append(requestAtom);
            }
        }

        return url;
    }
}
