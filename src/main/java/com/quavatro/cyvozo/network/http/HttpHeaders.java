package com.quavatro.cyvozo.network.http;

import java.util.LinkedHashMap;

/**
 * Request headers in insertion order; putting a name again replaces its value.
 */
public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }
}
