package com.quavatro.cyvozo.tracker.send;

import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Batched sending: every event is first written to the persisted store, which is uploaded a file
 * at a time one retry interval (the config's, in seconds) after the first unsent event. A failed
 * upload keeps its file and tries again one interval later; events persisted while sending is off
 * wait until it is on again.
 */
public class UnrealTimeSendStrategy extends SendStrategy {

    protected final ScheduledThreadPoolExecutor mExecutor;
    private ScheduledFuture<?> mPendingUpload;

    public UnrealTimeSendStrategy(ScheduledThreadPoolExecutor executor) {
        mExecutor = executor;
    }

    @Override
    public void setEnable(boolean enable) {
        super.setEnable(enable);
        if (enable) {
            mExecutor.execute(() -> scheduleUpload(interval()));
        }
    }

    @Override
    public void send(final TrackerData[] datas, TrackerPriority priority, final SendCallback callback) {
        final List<String> lines = toLines(datas);
        mExecutor.execute(() -> {
            getPersistence().save(lines);
            onPersisted(lines.size());
            if (callback != null) {
                callback.onSendResult(true);
            }
        });
    }

    /**
     * Runs on the tracker thread after events were persisted.
     */
    protected void onPersisted(int count) {
        scheduleUpload(interval());
    }

    /**
     * Runs on the tracker thread; an upload already waiting keeps its time.
     */
    protected void scheduleUpload(long delaySeconds) {
        if (mPendingUpload != null && !mPendingUpload.isDone()) {
            if (delaySeconds > 0 || !mPendingUpload.cancel(false)) {
                return;
            }
        }
        mPendingUpload = mExecutor.schedule(this::upload, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * Uploads the persisted files oldest first and deletes each one the collector took.
     */
    protected void upload() {
        mPendingUpload = null;
        if (!isEnable()) {
            return;
        }
        TrackerDataPersistenceStrategy persistence = getPersistence();
        for (File file : persistence.sealAndList()) {
            if (!post(persistence.read(file))) {
                scheduleUpload(interval());
                return;
            }
            persistence.delete(file);
        }
    }

    private static long interval() {
        return Trackers.getInstance().getTrackerConfig().getRetryInterval();
    }

    protected TrackerDataPersistenceStrategy getPersistence() {
        return Trackers.getInstance().getTrackerDataPersistenceStrategy();
    }
}
