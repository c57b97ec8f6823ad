/*
 * Comparator that returns 0 for every pair, ranking all elements equal.
 */
package com.quavatro.cyvozo.network.http.priority;

import java.util.Comparator;

public class PriorityAsycCallComparator<T> implements Comparator<T> {
    @Override
    public int compare(T t1, T t2) {
        return 0;
    }
}
