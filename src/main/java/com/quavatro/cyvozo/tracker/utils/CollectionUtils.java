/*
 * Static helpers for null-safe emptiness checks and small read-only maps built from Android Pair
 * values; the private constructor throws AssertionError, so even a reflective instantiation fails.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@Deprecated
public class CollectionUtils {

	private CollectionUtils() {
		throw new AssertionError();
	}

	/**
	 * 判断集合是否为空，为null时也返回true
	 */
	public static <V> boolean isEmpty(Collection<V> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 构建Dict map对象
	 */
	@SafeVarargs
	public static <K, V> Map<K, V> dict(Pair<K, V>... items) {
		// LinkedHashMap keeps argument order; a repeated key keeps its first position but takes
		// the later value, so (a,1),(b,2),(a,3) gives {a=3, b=2}.
		Map<K, V> result = new LinkedHashMap<>();

		for (Pair<K, V> item : items) {
			result.put(item.first, item.second);
		}

		return Collections.unmodifiableMap(result);
	}

	/**
	 * 构造一个pair
	 */
	public static <K, V> Pair<K, V> pair(K k, V v) {
		return Pair.create(k, v);
	}

}
