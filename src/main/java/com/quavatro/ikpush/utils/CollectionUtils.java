/*
 * Small helpers for building read-only ordered maps and pairs whose keys pass
 * Preconditions.checkNotNull, plus a null-safe emptiness check.
 */
package com.quavatro.ikpush.utils;

import android.util.Pair;

import com.quavatro.cyvozo.base.utils.guava.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionUtils {

    public static <V> boolean isEmpty(Collection<V> collection) {
        return collection == null || collection.isEmpty();
    }

    @SafeVarargs
    public static <K, V> Map<K, V> dict(Pair<K, V>... data) {
        // A repeated key keeps its first position but takes the later value, and the returned map
        // cannot be modified.
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Pair<K, V> pair : data) {
            K key = Preconditions.checkNotNull(pair.first);
            map.put(key, pair.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Pair<K, V> pair(K k, V v) {
        return Pair.create(Preconditions.checkNotNull(k), v);
    }

}
