/*
 * Registers itself as the SendListener of each given strategy in startMonitor, and clears them in
 * stopMonitor. Each result adds its count to one of two atomic totals shared by all strategies, so
 * the totals cover every strategy together. Successes are logged at debug level.
 */
package com.quavatro.cyvozo.tracker.monitor;

import com.quavatro.cyvozo.tracker.send.base.SendStrategy;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the events each watched strategy got out or failed to, and logs every failure with the
 * totals so far.
 */
public class SendMonitor implements SendStrategy.SendListener {

    private final SendStrategy[] mStrategies;
    private final AtomicLong mSent = new AtomicLong();
    private final AtomicLong mFailed = new AtomicLong();

    public SendMonitor(SendStrategy[] strategies) {
        mStrategies = strategies;
    }

    public void startMonitor() {
        for (SendStrategy strategy : mStrategies) {
            strategy.setSendListener(this);
        }
    }

    public void stopMonitor() {
        for (SendStrategy strategy : mStrategies) {
            // Sets null, which clears whatever listener the strategy holds at that moment.
            strategy.setSendListener(null);
        }
    }

    @Override
    public void onSendResult(SendStrategy strategy, int count, boolean success) {
        if (success) {
            // Atomic adds keep the totals right when strategies report from different threads.
            mSent.addAndGet(count);
            TrackerLogger.d(String.format("%s sent %d events", strategy.getClass().getSimpleName(), count));
        } else {
            mFailed.addAndGet(count);
            TrackerLogger.w(String.format("%s failed to send %d events (sent %d, failed %d so far)",
                    strategy.getClass().getSimpleName(), count, mSent.get(), mFailed.get()));
        }
    }
}
