/*
 * Runs an action no more often than a growing delay allows, and defers early calls to one
 * scheduled attempt. retry runs the action and grows the delay when enough time has passed since
 * the last run; otherwise it schedules itself for the time that remains. reset restores the start
 * delay and cancels the pending attempt.
 */
package com.wellara.conn.core.time;

import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Backoff {

  private ScheduledFuture retryFuture;
  /**
   * -1 means no delay has been set yet; computeNext and getCurDelay both treat any value <= 0 as
   * the start delay.
   */
  private int curDelayInMills = -1;
  private final int startDelayInMills;
  private final float multiplier;
  private final int maxDelayInMills;
  private volatile long lastDoActionTime;

  public Backoff(int startDelayInMills, float multiplier,
      int maxDelayInMills) {
    this.startDelayInMills = startDelayInMills;
    this.multiplier = multiplier;
    this.maxDelayInMills = maxDelayInMills;
  }

  public synchronized void computeNext() {
    if (curDelayInMills <= 0) {
      this.curDelayInMills = startDelayInMills;
    } else {
      // Example with start 1000, multiplier 2 and max 8000: the delays are 1000, 2000, 4000, 8000,
      // then 8000 again.
      this.curDelayInMills = Math.min((int) (curDelayInMills * multiplier), maxDelayInMills);
    }
  }

  public synchronized int getCurDelay() {
    if (curDelayInMills <= 0) {
      curDelayInMills = startDelayInMills;
    }
    return curDelayInMills;
  }

  public synchronized void reset() {
    curDelayInMills = -1;
    cancelRetry();
  }

  public void retry(ScheduledExecutorService executorService, Runnable runnable) {
    // lastDoActionTime starts at 0, so the first call sees the whole uptime as elapsed and
    // normally runs at once.
    long diff = ConnUtils.nowInMills() - lastDoActionTime;
    if (diff >= getCurDelay()) {
      lastDoActionTime = ConnUtils.nowInMills();
      runnable.run();
      computeNext();
    } else {
      long wait = getCurDelay() - diff;
      synchronized (this) {
        // An attempt is already pending, so no second one is queued.
        if (retryFuture != null && !retryFuture.isDone()) {
          return;
        }
        retryFuture = executorService
            .schedule(() -> retry(executorService, runnable), wait, TimeUnit.MILLISECONDS);
      }
    }
  }

  public synchronized void cancelRetry() {
    ConnUtils.cancelFuture(retryFuture);
  }
}
