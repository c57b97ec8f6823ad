/*
 * Arms one one-shot timer per instance: startCheck replaces any pending check with one that fires
 * after the fixed time, and cancel stops it.
 */
package com.wellara.conn.core.time;

import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Timeout {

  private final ScheduledExecutorService executorService;
  private final int time;
  private final TimeUnit unit;

  private ScheduledFuture timeoutFuture;

  public Timeout(ScheduledExecutorService executorService, int time, TimeUnit unit) {
    this.executorService = executorService;
    this.time = time;
    this.unit = unit;
  }

  public synchronized void startCheck(Runnable onTimeout) {
    // Rearming cancels the earlier check, so only the latest onTimeout can fire.
    if (timeoutFuture != null && !timeoutFuture.isDone()) {
      ConnUtils.cancelFuture(timeoutFuture);
    }

    timeoutFuture = executorService.schedule(onTimeout, time, unit);
  }

  public synchronized void cancel() {
    ConnUtils.cancelFuture(timeoutFuture);
  }

  public long getTimeoutInMills() {
    // Example: 5 with SECONDS gives 5000.
    return unit.toMillis(time);
  }
}
