package com.quavatro.cyvozo.tracker.monitor;

import com.quavatro.cyvozo.tracker.Trackers;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Checks the persisted events at start and then every CHECK_PERIOD_SECONDS, and trims them to the
 * config's excepted single file size.
 */
public class StorageMonitor {

    public static final long CHECK_PERIOD_SECONDS = 60;

    private final ScheduledThreadPoolExecutor mExecutor;

    public StorageMonitor(ScheduledThreadPoolExecutor executor) {
        mExecutor = executor;
    }

    public void startMonitor() {
        mExecutor.scheduleWithFixedDelay(this::check, 0, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private void check() {
        try {
            Trackers trackers = Trackers.getInstance();
            trackers.getTrackerDataStorageTrimStrategy().trim(trackers.getTrackerDataPersistenceStrategy(),
                    trackers.getTrackerConfig().getExceptedSingleFileSize());
        } catch (RuntimeException e) {
            // Keep the periodic check scheduled; try again next period.
        }
    }
}
