/*
 * Reads playback settings from a map into final fields and hands the nested text, image and audio
 * entries to their own parse methods. Absent keys give defaults: no path, a repeat count of -1 and
 * null nested configs.
 */
package com.peldanex.pag.config;

import com.peldanex.pag.config.media.PagAudioConfig;
import com.peldanex.pag.config.media.PagImgConfig;
import com.peldanex.pag.config.media.PagTextConfig;

import java.util.List;
import java.util.Map;

public class PagPlayConfig {

    public final String path;
    public final int repeatCount;

    public final List<PagTextConfig> textConfList;

    public final List<PagImgConfig> imgConfList;

    public final PagAudioConfig audioConf;

    public PagPlayConfig(Map<String, Object> conf) {
        path = getData(conf, "path", null);
        repeatCount = getData(conf, "repeat_count", -1);
        textConfList = PagTextConfig.parse(getData(conf, "text_config", null));
        imgConfList = PagImgConfig.parse(getData(conf, "img_config", null));
        audioConf = PagAudioConfig.parse(getData(conf, "audio_config", null));
    }

    /**
     * The default applies only when the key is absent; a key present with a null value yields
     * null.
     */
    private <T> T getData(Map<String, Object> conf, String key, T def) {
        if (!conf.containsKey(key)) {
            return def;
        }

        return (T) conf.get(key);
    }
}
