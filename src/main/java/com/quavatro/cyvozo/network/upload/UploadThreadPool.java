/*
 * Gives upload work the shared IO thread pool from ThreadPools instead of creating its own
 * executor.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.base.utils.concurrent.InkeThreadPoolExecutor;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;

class UploadThreadPool {

    InkeThreadPoolExecutor getExecutor() {
        return ThreadPools.IO_THREAD_POOL.get();
    }
}
