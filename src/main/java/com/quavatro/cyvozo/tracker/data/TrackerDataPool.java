package com.quavatro.cyvozo.tracker.data;

import androidx.core.util.Pools;

import com.quavatro.cyvozo.tracker.model.TrackerData;

/**
 * Keeps up to MAX_POOL_SIZE cleared TrackerData objects for reuse.
 */
public class TrackerDataPool {

    private static final int MAX_POOL_SIZE = 100;

    private static final TrackerDataPool sInstance = new TrackerDataPool();

    private final Pools.SynchronizedPool<TrackerData> mPool = new Pools.SynchronizedPool<>(MAX_POOL_SIZE);

    public static TrackerDataPool getInstance() {
        return sInstance;
    }

    private TrackerDataPool() {
    }

    public TrackerData obtain() {
        TrackerData data = mPool.acquire();
        return data != null ? data : new TrackerData();
    }

    /**
     * Clears the object and keeps it while the pool has room.
     */
    public void release(TrackerData data) {
        data.reset();
        mPool.release(data);
    }
}
