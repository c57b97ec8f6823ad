/*
 * Audio settings with the shared index; parse gives null for a null map, and enable is false when
 * its key is absent.
 */
package com.peldanex.pag.config.media;

import java.util.Map;

public class PagAudioConfig extends PagBaseConfig {

    public final boolean enable;

    public static PagAudioConfig parse(Map<String, Object> conf) {
        if (conf == null) {
            return null;
        }

        return new PagAudioConfig(conf);
    }

    private PagAudioConfig(Map<String, Object> conf) {
        super(conf);

        enable = getData(conf, "enable", false);
    }
}
