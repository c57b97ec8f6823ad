/*
 * Linear search that returns the index of the first element matching the target by Objects.equals,
 * or -1 for a null array or no match.
 */
package com.quavatro.cyvozo.network.utils;

import com.quavatro.cyvozo.base.utils.guava.Objects;

public class ArrayUtils {

    public static <T> int indexOf(final T[] array, final T objectToFind) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], objectToFind)) {
                return i;
            }
        }
        return -1;
    }
}
