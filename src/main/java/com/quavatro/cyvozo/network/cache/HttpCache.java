package com.quavatro.cyvozo.network.cache;

import com.quavatro.cyvozo.network.http.NetWorkResultHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory response cache of HttpWorker, keyed by URLBuilder.getCacheKey; each entry is stored
 * with its save time, in the form NetWorkResultHelper.crateCacheEntity reads.
 */
public class HttpCache {

    private static final Map<String, String> sCache = new ConcurrentHashMap<>();

    public static void saveCache(String key, String result) {
        if (key == null || result == null) return;
        sCache.put(key, NetWorkResultHelper.createCacheStr(result));
    }

    public static String getCache(String key) {
        return key == null ? null : sCache.get(key);
    }

    public static void destroyCache() {
        sCache.clear();
    }
}
