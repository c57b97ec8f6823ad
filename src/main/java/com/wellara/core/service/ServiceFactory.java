package com.wellara.core.service;

/**
 * Hands out the implementation of a service registered with IKFramework.
 */
public interface ServiceFactory<T> {

    T getImpl();

    /**
     * A factory that asks the given one once and hands out that same implementation after.
     */
    static <T> ServiceFactory<T> build(final ServiceFactory<T> factory) {
        return new ServiceFactory<T>() {
            private T impl;

            @Override
            public synchronized T getImpl() {
                if (impl == null) {
                    impl = factory.getImpl();
                }
                return impl;
            }
        };
    }
}
