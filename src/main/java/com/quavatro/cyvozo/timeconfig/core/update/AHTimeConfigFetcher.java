/*
 * Gets TimeConfig by HTTP GET and runs a self-rescheduling auto-refresh loop on a background
 * Handler. autoRefresh goes through refreshOnceThriftily, which returns the cache within 5 s of
 * the last request, in the background, or while another request is running; otherwise
 * refreshImmediately goes to the network. Each outcome queues the next run after the
 * server-supplied interval or 120 s. Each network result is also passed to the auto-refresh
 * callback. The cache, the last-request timestamp, the in-flight flag and the allow flag are
 * shared by these paths.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import android.os.Handler;

import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.model.BaseRequest;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.utils.UrlUtils;

import okhttp3.Headers;

public class AHTimeConfigFetcher {
    private static final String TAG = "AHTimeConfigFetcher";
    //刷新TimeConfig的时间间隔限制，限制在5s内的多次刷新请求，返回缓存结果
    private static final long REQUEST_INTERVAL_LIMIT = 5 * 1000L;
    private static final long DEFAULT_AUTO_REFRESH_INTERVAL = 120 * 1000L;
    private final String mBaseUrl;
    /**
     * All scheduled runs share this handler; each scheduling step clears its queue first, so
     * repeated triggers replace the pending run rather than adding to it.
     */
    private final Handler mSubThreadScheduler;
    private FetchCallback mAutoRefreshCallback;
    private volatile boolean isAutoRequesting = false;
    /**
     * -1 means no server value yet, so the 120 s default applies.
     */
    private long mRemoteAutoRefreshInterval = -1;
    private TimeConfig mTimeConfigCache;
    /**
     * Starts at 0, so the first call always passes the 5 s window check.
     */
    private long mLastRequestTimestamp = 0;
    private boolean allowAutoRefresh = false;

    public AHTimeConfigFetcher(String baseUrl) {
        mBaseUrl = baseUrl;
        mSubThreadScheduler = new Handler(ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper());
    }

    /**
     * 设置自动刷新间隔
     */
    public void setAutoRefreshInterval(long interval) {
        mRemoteAutoRefreshInterval = interval;
    }

    public void setAutoRefreshCallback(FetchCallback callback) {
        mAutoRefreshCallback = callback;
    }

    public synchronized void stopAutoRefresh() {
        allowAutoRefresh = false;
        // Removes only queued runs; a request already running still completes, and its callback in
        // autoRefresh queues another run.
        mSubThreadScheduler.removeCallbacksAndMessages(null);
    }

    public synchronized void startAutoRefresh() {
        allowAutoRefresh = true;
        autoRefresh();
    }

    public synchronized boolean isAllowAutoRefresh() {
        return allowAutoRefresh;
    }

    public void autoRefresh() {
        mSubThreadScheduler.removeCallbacksAndMessages(null);

        synchronized (this) {
            // While refresh is disabled, a run only queues itself again after the interval, so the
            // loop keeps ticking without making requests.
            if (!allowAutoRefresh) {
                mSubThreadScheduler.postDelayed(this::autoRefresh, getAutoRefreshInterval());
                return;
            }
        }

        // Success and failure both queue the next run after the same interval.
        refreshOnceThriftily(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig config) {
                mSubThreadScheduler.removeCallbacksAndMessages(null);
                mSubThreadScheduler.postDelayed(() -> autoRefresh(), getAutoRefreshInterval());
            }

            @Override
            public void onFailed(int code, String msg, Throwable e) {
                mSubThreadScheduler.removeCallbacksAndMessages(null);
                mSubThreadScheduler.postDelayed(() -> autoRefresh(), getAutoRefreshInterval());
            }
        });
    }

    /**
     * 尽可能节约的请求
     */
    public void refreshOnceThriftily(FetchCallback callback) {
        long current = System.currentTimeMillis();
        TimeConfig cache = mTimeConfigCache;

        // Example: 3 s after the last request, with a cache, the cached config is returned without
        // a request; at 6 s a request is allowed. The timestamp is taken when a request starts,
        // not when it ends.
        if (current - mLastRequestTimestamp < REQUEST_INTERVAL_LIMIT && cache != null) {
            callback.onSuccess(cache);
            return;
        }

        // In the background no request is made: the cache is returned if present, otherwise the
        // call is cancelled with CANCEL_CODE.
        if (IKLifecycleMonitor.getInstance().isBackground()) {
            if (cache != null) {
                callback.onSuccess(cache);
            } else {
                callback.onFailed(FetchCallback.CANCEL_CODE, "background request is limited, so cancel this request", null);
            }
            return;
        }

        boolean busy;
        // Check-and-set under the lock lets only one caller claim the request; only that caller
        // updates the timestamp.
        synchronized (this) {
            busy = isAutoRequesting;
            if (!busy) {
                isAutoRequesting = true;
                mLastRequestTimestamp = current;
            }
        }

        if (busy) {
            if (cache != null) {
                callback.onSuccess(cache);
            } else {
                callback.onFailed(FetchCallback.CANCEL_CODE, "other request calling, so cancel this request", null);
            }
            return;
        }

        // The in-flight flag is cleared before the caller's callback runs, so a retry issued from
        // that callback is not seen as busy.
        refreshImmediately(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig config) {
                isAutoRequesting = false;
                callback.onSuccess(config);
            }

            @Override
            public void onFailed(int code, String msg, Throwable e) {
                isAutoRequesting = false;
                callback.onFailed(code, msg, e);
            }
        });
    }

    public void refreshImmediately(FetchCallback callback) {
        final BaseRequest request = new BaseRequest();
        // The request URL is built from the base URL and the atom model's map.
        request.reqUrl = UrlUtils.getUrl(mBaseUrl, AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV2<TimeConfig>() {

            @Override
            public void onSuccess(String rawString, Headers headers, TimeConfig timeConfig) {
                // The response is cached even when dm_error is non-zero.
                mTimeConfigCache = timeConfig;
                int autoRefreshInterval = timeConfig.httpdns_refresh_timeout;
                // Example: httpdns_refresh_timeout 60 with dm_error 0 sets 60000 ms; 0 or a
                // negative value keeps the previous interval.
                if (autoRefreshInterval > 0 && (timeConfig.dm_error == 0)) {
                    // 更新动态刷新间隔时间
                    setAutoRefreshInterval(autoRefreshInterval * 1000L);
                }

                callback.onSuccess(timeConfig);
                // The caller's callback runs first, then the auto-refresh callback, so the manager
                // sees every response, including requests made by outside callers.
                FetchCallback.callSuccess(mAutoRefreshCallback, timeConfig);
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                IKLog.i(TAG, String.format("TimeConfig更新失败, code = %s, msg = %s, e = %s", code, msg, e));
                callback.onFailed(code, msg, e);
                FetchCallback.callFailed(mAutoRefreshCallback, code, msg, e);
            }

        });
    }

    /**
     * Example: unset (-1) gives 120000 ms; 60000 stays 60000.
     */
    private long getAutoRefreshInterval() {
        return mRemoteAutoRefreshInterval <= 0 ? DEFAULT_AUTO_REFRESH_INTERVAL : mRemoteAutoRefreshInterval;
    }

}
