/*
 * Extends ParamEntity with a string parameter map and a Path of per-request settings: signing
 * keys, cache-ignored params, priority, cache timeout and retry.
 */
package com.quavatro.cyvozo.network.http.param;

import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.http.priority.Priority;

import java.util.Map;

public class ParamEntityInternal extends ParamEntity {

    public Map<String, String> paramsMap;

    public Path path;

    public static class Path {
        public String url;

        public String urlKey;

        public String[] sign;

        public String[] cacheIgoneParam;

        public URLBuilder builder;

        /**
         * Defaults to Priority.NORMAL; cacheTimeout below starts at 1000 * 60 * 10 = 600000, and
         * isRetry starts false.
         */
        public Priority priority = Priority.NORMAL;
        //缓存时间
        public long cacheTimeout = 1000 * 60 * 10;
        //是否需要重试
        public boolean isRetry;
    }
}
