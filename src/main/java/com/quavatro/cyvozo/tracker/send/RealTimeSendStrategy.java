package com.quavatro.cyvozo.tracker.send;

import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Sends each event at once; when that fails or sending is off, the events go to the batched
 * strategy, which keeps them and retries.
 */
public class RealTimeSendStrategy extends SendStrategy {

    private final UnrealTimeSendStrategy mFallback;
    private final ScheduledThreadPoolExecutor mExecutor;

    public RealTimeSendStrategy(UnrealTimeSendStrategy fallback, ScheduledThreadPoolExecutor executor) {
        mFallback = fallback;
        mExecutor = executor;
    }

    @Override
    public void send(final TrackerData[] datas, final TrackerPriority priority, final SendCallback callback) {
        mExecutor.execute(() -> {
            if (isEnable() && post(toLines(datas))) {
                if (callback != null) {
                    callback.onSendResult(true);
                }
            } else {
                mFallback.send(datas, priority, callback);
            }
        });
    }
}
