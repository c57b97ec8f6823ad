/*
 * Lazily builds one executor with two fixed threads for downloads and hands it out. The supplier
 * is static, memoized and synchronized, so every instance and every thread gets the same pool,
 * created on the first getExecutor call.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.base.utils.concurrent.AndroidExecutors;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadFactory;
import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadPoolExecutor;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

public class DownloadThreadPool {
    /**
     * Memoize keeps the first result, and the synchronized wrapper stops two threads from both
     * building a pool on that first call.
     */
    private static final Supplier<InkeThreadPoolExecutor> executorsSuppliers = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<InkeThreadPoolExecutor>() {
        public InkeThreadPoolExecutor get() {
            return AndroidExecutors.newFixedThreadPool(2, new InkeThreadFactory("DownloadThreadPools-", 10, false));
        }
    }));

    public InkeThreadPoolExecutor getExecutor() {
        return executorsSuppliers.get();
    }
}
