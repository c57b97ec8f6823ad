/*
 * Static helpers for null-tolerant emptiness checks, for building ordered read-only maps from
 * key-value pairs, and for mapping lists with an Rx function.
 */
package com.quavatro.inke.base.track.utils;

import android.util.Pair;

import com.google.gson.internal.$Gson$Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class CollectionUtils {

    private CollectionUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new AssertionError();
    }

    public static <V> boolean isEmpty(Collection<V> value) {
        return value == null || value.isEmpty();
    }

    @SafeVarargs
    public static <K, V> Map<K, V> dict(Pair<K, V>... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Pair<K, V> pair : pairs) {
            // A null key throws NullPointerException; a repeated key keeps its first position but
            // takes the last value, so a=1, b=2, a=3 gives {a=3, b=2}.
            map.put($Gson$Preconditions.checkNotNull(pair.first), pair.second);
        }
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Pair<K, V> pair(K key, V value) {
        return Pair.create($Gson$Preconditions.checkNotNull(key), value);
    }

    public static <F, T> List<T> map(List<F> src, Func1<? super F, T> tr) {
        List<T> list = new ArrayList<>(src.size());
        for (F f : src) {
            list.add(tr.call(f));
        }
        return list;
    }
}
