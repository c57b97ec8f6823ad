/*
 * Keeps one process-wide time-config cache and fetcher, set up by the first init call whose
 * baseUrl yields a host, and starts auto refresh right away. Every response the fetcher gets goes
 * to the auto-refresh callback set up here, which stores it in the content holder and then
 * notifies the registered observers. While no config has ever been stored, failures trigger
 * immediate retries from a limited budget. Callers can vote per identity to keep refreshing;
 * refresh stops only when all recorded votes are false.
 */
package com.quavatro.cyvozo.timeconfig;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.timeconfig.core.content.AHTimeConfigContent;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.AHTimeConfigFetcher;
import com.quavatro.cyvozo.timeconfig.core.update.AHTimeConfigFetcherEnhance;
import com.quavatro.cyvozo.timeconfig.core.update.FetchCallback;
import com.quavatro.cyvozo.timeconfig.core.update.UpdateObserver;
import com.quavatro.cyvozo.timeconfig.core.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class AHTimeConfigManager {
    public static final String TAG = "AHTimeConfigManager";
    private AHTimeConfigFetcher mTimeConfigFetcher;
    private AHTimeConfigContent mTimeConfigContent;
    private String mBaseUrl;
    private final CopyOnWriteArraySet<UpdateObserver> mTimeConfigUpdateObservers = new CopyOnWriteArraySet<>();
    /**
     * Fast-retry budget used only while the cache is empty; the first response with dm_error 0
     * sets it to zero, so later failures wait for the normal interval instead.
     */
    private final AtomicInteger mRefreshImmediateRetryTimes = new AtomicInteger(30);
    private static final AHTimeConfigManager sInstance = new AHTimeConfigManager();
    /**
     * Refresh vote per identity, guarded by locking on the map itself rather than on the manager.
     */
    private final Map<String, Boolean> mEnable = new HashMap<>();

    private AHTimeConfigManager() {
    }

    public static AHTimeConfigManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isInitialized() {
        return !TextUtils.isEmpty(mBaseUrl);
    }

    public synchronized void init(final Context context, final String baseUrl) {
        // Once a valid baseUrl is stored, later calls return without change; a baseUrl with no
        // host leaves mBaseUrl empty, so init can be called again.
        if (!TextUtils.isEmpty(mBaseUrl)) {
            return;
        }

        final String host = UrlUtils.getHost(baseUrl);
        if (TextUtils.isEmpty(host)) {
            IKLog.i(TAG, "初始化失败, 请设置正确的baseUrl !!");
            return;
        }

        mBaseUrl = baseUrl;
        mTimeConfigContent = new AHTimeConfigContent();
        // The enhanced fetcher also refreshes on connectivity changes and foreground or background
        // switches.
        mTimeConfigFetcher = new AHTimeConfigFetcherEnhance(context, mBaseUrl);
        mTimeConfigFetcher.setAutoRefreshCallback(new FetchCallback() {
            @Override
            public void onSuccess(TimeConfig config) {
                // The config is stored and sent to observers even when dm_error is non-zero; only
                // the retry reset depends on it.
                if (config.dm_error == 0) {
                    mRefreshImmediateRetryTimes.set(0);
                }
                if (mTimeConfigContent != null) {
                    mTimeConfigContent.update(config);
                }
                notifyRefreshSuccess(config);
            }

            @Override
            public void onFailed(int code, String msg, Throwable throwable) {
                // Cancel codes come from the fetcher's own throttling (background, or a request
                // already in flight), not from the network, so observers don't hear about them.
                if (code == FetchCallback.CANCEL_CODE) {
                    return;
                }
                // Fast retry runs only before any config was stored and while auto refresh is
                // allowed; autoRefresh drops the delayed run that was already queued and starts a
                // new request.
                if (mTimeConfigContent != null && mTimeConfigContent.get() == null) {
                    AHTimeConfigFetcher timeConfigFetcher = mTimeConfigFetcher;
                    if (timeConfigFetcher != null && timeConfigFetcher.isAllowAutoRefresh()) {
                        // Example: from 30, thirty failures in a row each retry, and the 31st sees
                        // 0 and falls back to the scheduled interval.
                        if (mRefreshImmediateRetryTimes.getAndDecrement() > 0) {
                            IKLog.i(TAG, "立即重试, 快速重试剩余次数 = " + mRefreshImmediateRetryTimes.get());
                            timeConfigFetcher.autoRefresh();
                        }
                    }
                }
                notifyRefreshFailed(code, msg, throwable);
            }
        });
        startAutoRefresh();
    }

    /**
     * Observers are iterated over a copy-on-write snapshot, so they may register or unregister
     * from inside a callback; null entries are skipped.
     */
    private void notifyRefreshFailed(int code, String msg, Throwable throwable) {
        for (UpdateObserver observer : mTimeConfigUpdateObservers) {
            if (observer != null) {
                observer.onTimeConfigUpdatedFailed(code, msg, throwable);
            }
        }
    }

    private void notifyRefreshSuccess(TimeConfig config) {
        for (UpdateObserver observer : mTimeConfigUpdateObservers) {
            if (observer != null) {
                observer.onTimeConfigUpdatedSuccess(config);
            }
        }
    }

    /**
     * Null before a successful init and until the first response arrives.
     */
    public TimeConfig getTimeConfig() {
        return mTimeConfigContent == null ? null : mTimeConfigContent.get();
    }

    /**
     * Skips the fetcher's throttling; the fetcher also sends the result to the auto-refresh
     * callback, so cache and observers are updated as well.
     */
    public void refreshImmediately(FetchCallback callback) {
        if (mTimeConfigFetcher != null) {
            mTimeConfigFetcher.refreshImmediately(callback);
        }
    }

    private void startAutoRefresh() {
        if (mTimeConfigFetcher != null) {
            mTimeConfigFetcher.startAutoRefresh();
            IKLog.i(TAG, "startAutoRefresh");
        }
    }

    private void stopAutoRefresh() {
        if (mTimeConfigFetcher != null) {
            mTimeConfigFetcher.stopAutoRefresh();
            IKLog.i(TAG, "stopAutoRefresh");
        }
    }

    /**
     * 按标识设置是否刷新，只要有一个标识启用就保持刷新，全部禁用才停止刷新
     */
    public void setRefreshEnable(String identity, boolean isEnable) {
        final Map<String, Boolean> enableCopy;
        synchronized (mEnable) {
            Boolean val = mEnable.get(identity);
            // Repeating the current vote for an identity returns early and does not restart or
            // stop refresh.
            if (val != null && val == isEnable) {
                return;
            }

            IKLog.i(TAG, String.format("setRefreshEnable: identity=%s, enable=%s", identity, isEnable));
            mEnable.put(identity, isEnable);
            // The decision works on a copy taken under the lock, so starting or stopping the
            // fetcher happens without holding mEnable.
            enableCopy = new HashMap<>(mEnable);
        }

        // Example: A=true, B=false keeps refreshing; setting A=false leaves no true vote, so
        // refresh stops.
        boolean hasRefreshEnable = enableCopy.containsValue(Boolean.TRUE);
        if (hasRefreshEnable) {
            startAutoRefresh();
        } else {
            stopAutoRefresh();
        }
    }

    /**
     * The set holds each observer only once, so adding the same one twice notifies it once.
     */
    public void observeTimeConfigUpdated(UpdateObserver observer) {
        mTimeConfigUpdateObservers.add(observer);
    }

    public void removeTimeConfigUpdatedObserver(UpdateObserver observer) {
        mTimeConfigUpdateObservers.remove(observer);
    }

}
