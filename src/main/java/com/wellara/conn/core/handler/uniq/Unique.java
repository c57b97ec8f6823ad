/*
 * Keeps the maxSize largest ids seen, sorted in descending order, to report repeats. getMaxId
 * returns the largest id still kept.
 */
package com.wellara.conn.core.handler.uniq;

import com.wellara.conn.core.util.ConnUtils;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import xin.banana.base.Optional;

/**
 * 维护一个固定长度的 Id 队列
 *
 */
public class Unique {

	final SortedSet<Long> ids = new TreeSet<>(Collections.reverseOrder());

	private final int maxSize;

	public Unique(int maxSize) {
		ConnUtils.checkState(maxSize > 0);

		this.maxSize = maxSize;
	}

	public synchronized boolean isDuplicate(long id) {
		if (ids.contains(id)) {
			return true;
		}

		ids.add(id);

		// With maxSize 2 and ids {9,5}, adding 7 gives {9,7,5}, and then 5 is removed. Adding 3 to
		// {9,7} keeps {9,7}, so 3 is never remembered.
		if (ids.size() > maxSize) {
			Long lastId = ids.last();
			ids.remove(lastId);
		}

		return false;
	}

	public synchronized Optional<Long> getMaxId() {
		if (ids.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(ids.first());
	}
}
