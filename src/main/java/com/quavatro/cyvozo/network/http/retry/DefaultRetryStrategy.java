/*
 * Fixed retry policy allowing at most ten retries with no wait between attempts.
 */
package com.quavatro.cyvozo.network.http.retry;

public class DefaultRetryStrategy implements RetryStrategy{
    private static final int MAX_RETRY_COUNT = 10;
    @Override
    public int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    @Override
    public long getRetryInterval(int retryCount) {
        // Zero for every retry count, so each retry can follow immediately.
        return 0;
    }
}
