/*
 * Holds two values that cannot be reassigned after of(); the values themselves may still be
 * mutable, and as equals is not overridden, two pairs compare by identity.
 */
package com.quavatro.cyvozo.base.utils.collection;

/**
 * An immutable pair.
 */
public final class Tuple2<A, B> {

    private final A first;
    private final B second;

    private Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
