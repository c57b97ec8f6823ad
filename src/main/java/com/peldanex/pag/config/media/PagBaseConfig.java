/*
 * Holds the index shared by media configs, -1 when absent, and the getData lookup the subclasses
 * use for their own keys.
 */
package com.peldanex.pag.config.media;

import java.util.Map;

public class PagBaseConfig {

    public final int index;

    public PagBaseConfig(Map<String, Object> conf) {
        index = getData(conf, "index", -1);
    }

    public <T> T getData(Map<String, Object> conf, String key, T def) {
        if (!conf.containsKey(key)) {
            return def;
        }

        return (T) conf.get(key);
    }
}
