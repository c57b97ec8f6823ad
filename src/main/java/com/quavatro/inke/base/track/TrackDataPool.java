/*
 * Hands out TrackData records from a synchronized pool that keeps at most 100 idle records,
 * creating a new one when the pool is empty; hitCount counts reuses and missCount counts
 * creations.
 */
package com.quavatro.inke.base.track;

import androidx.core.util.Pools;

import java.util.concurrent.atomic.AtomicInteger;

public class TrackDataPool {

    public static final int MAX_POOL_SIZE = 100;
    public static final AtomicInteger hitCount = new AtomicInteger(0);
    public static final AtomicInteger missCount = new AtomicInteger(0);
    private static final Pools.Pool<TrackData> trackDataPool = new Pools.SynchronizedPool<TrackData>(MAX_POOL_SIZE);

    private TrackDataPool() {
    }

    public static void release(TrackData data) {
        // A null release is ignored rather than passed to the pool.
        if (data != null) {
            trackDataPool.release(data);
        }
    }

    public static TrackData obtainTrackData() {
        TrackData trackData = trackDataPool.acquire();
        if (trackData == null) {
            missCount.incrementAndGet();
            trackData = new TrackData();
        } else {
            hitCount.incrementAndGet();
        }

        return trackData;
    }
}
