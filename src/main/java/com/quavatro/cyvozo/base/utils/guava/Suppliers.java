/*
 * Wraps suppliers: memoize computes a value once and caches it, and synchronizedSupplier makes
 * every get take the wrapper's lock.
 */
package com.quavatro.cyvozo.base.utils.guava;

public final class Suppliers {

    private Suppliers() {
    }

    /**
     * Asks the delegate once, on the first get that returns without throwing, and keeps its value.
     */
    public static <T> Supplier<T> memoize(final Supplier<T> delegate) {
        return new Supplier<T>() {
            private volatile boolean initialized;
            private T value;

            @Override
            public T get() {
                if (!initialized) {
                    synchronized (this) {
                        if (!initialized) {
                            value = delegate.get();
                            // The flag is written after the value, and its volatile write makes
                            // the value visible to threads that read true and skip the lock.
                            initialized = true;
                        }
                    }
                }
                return value;
            }
        };
    }

    public static <T> Supplier<T> synchronizedSupplier(final Supplier<T> delegate) {
        return new Supplier<T>() {
            @Override
            public T get() {
                // Locks even after a memoized value exists, so every get pays for the lock.
                synchronized (this) {
                    return delegate.get();
                }
            }
        };
    }
}
