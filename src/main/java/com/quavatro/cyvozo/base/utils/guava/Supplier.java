/*
 * A source that hands out a value each time get is called.
 */
package com.quavatro.cyvozo.base.utils.guava;

public interface Supplier<T> {
    T get();
}
