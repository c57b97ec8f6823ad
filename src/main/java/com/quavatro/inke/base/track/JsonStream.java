/*
 * Serializes each list element with Jsons.toJson and joins the results with newlines, one JSON
 * document per line; elements whose JSON comes out empty become null and are skipped, so no blank
 * lines appear.
 */
package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.inke.base.track.utils.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.util.List;

import rx.functions.Func1;

/**
 * 将对象列表转换为以换行符\n分隔的Json字符串(Json Stream)
 */
public class JsonStream {

    private JsonStream() {
    }

    public static <T> String toStreamJson(List<? extends T> collection) {
        return Joiner.on("\n").skipNulls()
                .join(CollectionUtils.map(collection, new Func1<T, String>() {
                    @Override
                    public String call(T data) {
                        final String json = Jsons.toJson(data);
                        return StringUtils.isEmpty(json) ? null : json;
                    }
                }));
    }

}
