/*
 * Expands {$key} placeholders in a string with values from a map or a supplied lookup. format
 * scans left to right, copying literal text and replacing each placeholder with the value for its
 * trimmed key. Text after the last complete placeholder is copied unchanged.
 */
package com.quavatro.cyvozo.base.utils.template;

import java.util.Map;

public class Template {

    private Template() {

    }

    public static String format(String source, Map<String, ?> map) {
        return format(source, new MapValueSupplier(map));
    }

    public static String format(String source, ValueSupplier valueSupplier) {
        StringBuilder builder = new StringBuilder(source.length());
        int pos = -2;
        int end = -1;
        while (pos < source.length()) {
            int start = end + 1;
            // 寻找{$xxx}中的{$
            pos = source.indexOf("{$", start);
            // Example: for "Hi {$ name }!" with name→"Bo", the placeholder spans 3..11, so "Hi "
            // and "Bo" are appended. The next search finds nothing, and "!" is added after the
            // loop, giving "Hi Bo!".
            if (pos == -1) {
                break;
            }
            // 寻找{$xxx}中的}
            int close = source.indexOf("}", pos + 2);
            // An unclosed {$ stops scanning; since end is not advanced, the tail, including that
            // {$, is copied verbatim.
            if (close == -1) {
                break;
            }
            end = close;
            // 添加非{$xxx}段的文本
            builder.append(source, start, pos);
            // 添加{$xxx}中匹配的内容
            builder.append(valueSupplier.get(source.substring(pos + 2, end).trim()));
        }
        // 添加剩下的文本
        if (end + 1 < source.length()) {
            builder.append(source, end + 1, source.length());
        }
        return builder.toString();
    }


    public interface ValueSupplier {
        Object get(String key);
    }


    static private class MapValueSupplier implements ValueSupplier {
        private final Map<String, ?> valueSupplier;

        MapValueSupplier(final Map<String, ?> valueSupplier) {
            this.valueSupplier = valueSupplier;
        }

        @Override
        public Object get(final String key) {
            // containsKey separates a missing key, which throws, from a key mapped to null, which
            // is returned.
            if (!valueSupplier.containsKey(key)) {
                throw new IllegalStateException("map中不包含指定的key：" + key + ", map = " + valueSupplier);
            } else {
                return valueSupplier.get(key);
            }
        }
    }
}
