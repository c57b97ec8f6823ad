/*
 * Fetch result callback; CANCEL_CODE marks calls the fetcher skipped by throttling, not network
 * failures.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

public interface FetchCallback {
    int CANCEL_CODE = -9001;

    void onSuccess(TimeConfig config);

    void onFailed(int code, String msg, Throwable e);

    /**
     * Helpers that do nothing when the callback is null, as with an auto-refresh callback that was
     * never set.
     */
    static void callFailed(FetchCallback callback, int code, String msg, Throwable e) {
        if (callback != null) callback.onFailed(code, msg, e);
    }

    static void callSuccess(FetchCallback callback, TimeConfig config) {
        if (callback != null) callback.onSuccess(config);
    }
}
