package com.quavatro.cyvozo.tracker.send;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Batched sending that does not wait for the timer once BATCH_COUNT events are waiting: the batch
 * is uploaded at once.
 */
public class OptimizedUnrealSendStrategy extends UnrealTimeSendStrategy {

    public static final int BATCH_COUNT = 50;

    private int mWaiting;

    public OptimizedUnrealSendStrategy(ScheduledThreadPoolExecutor executor) {
        super(executor);
    }

    @Override
    protected void onPersisted(int count) {
        mWaiting += count;
        if (mWaiting >= BATCH_COUNT) {
            scheduleUpload(0);
        } else {
            super.onPersisted(count);
        }
    }

    @Override
    protected void upload() {
        mWaiting = 0;
        super.upload();
    }
}
