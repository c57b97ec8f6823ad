/*
 * Image entries, one per input map and in the same order, each with an index, a type and a path.
 * parse returns null for a null list and an empty list for an empty one.
 */
package com.peldanex.pag.config.media;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagImgConfig extends PagBaseConfig {

    public static final int TYPE_ASSET = 0;
    public static final int TYPE_FILE = 1;

    public final int type;

    public final String path;

    public static List<PagImgConfig> parse(List<Map<String, Object>> confList) {
        if (confList == null) {
            return null;
        }

        List<PagImgConfig> list = new ArrayList<>();
        for (Map<String, Object> map : confList) {
            list.add(new PagImgConfig(map));
        }

        return list;
    }

    private PagImgConfig(Map<String, Object> conf) {
        super(conf);
        // An absent key gives -1, which matches neither TYPE_ASSET nor TYPE_FILE.
        type = getData(conf, "type", -1);
        path = getData(conf, "path", null);
    }
}
