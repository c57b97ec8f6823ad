/*
 * Contract for retry policies: a retry limit and a per-attempt interval.
 */
package com.quavatro.cyvozo.network.http.retry;

public interface RetryStrategy {
    int getMaxRetryCount();

    long getRetryInterval(int retryCount);
}
