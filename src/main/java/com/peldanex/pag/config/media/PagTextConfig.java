/*
 * Text entries, one per input map and in the same order, each with an index and a text that is
 * null when absent; a null list gives null.
 */
package com.peldanex.pag.config.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagTextConfig extends PagBaseConfig {

    public final String text;

    public static List<PagTextConfig> parse(List<Map<String, Object>> confList) {
        if (confList == null) {
            return null;
        }

        List<PagTextConfig> list = new ArrayList<>();
        for (Map<String, Object> map : confList) {
            list.add(new PagTextConfig(map));
        }

        return list;
    }

    private PagTextConfig(Map<String, Object> conf) {
        super(conf);
        text = getData(conf, "text", null);
    }
}
