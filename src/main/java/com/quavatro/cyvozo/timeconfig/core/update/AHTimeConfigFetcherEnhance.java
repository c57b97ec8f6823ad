/*
 * Adds event triggers to the periodic fetcher: starting registers a connectivity broadcast
 * receiver and a foreground/background listener, and stopping removes them before clearing the
 * allow flag. Each event calls autoRefresh only while refresh is allowed and the network is
 * connected, so the parent's throttling still decides whether a request goes out.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.inf.utils.iklifecycle.ForeBackgroundListener;
import com.inf.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.cyvozo.timeconfig.core.utils.NetworkUtils;

public class AHTimeConfigFetcherEnhance extends AHTimeConfigFetcher {

    private final ForeBackgroundListener mForeBackgroundListener = genForeBackgroundListener();
    private final NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();
    private final Context mContext;

    public AHTimeConfigFetcherEnhance(Context context, String baseUrl) {
        super(baseUrl);
        mContext = context;
        this.mNetworkChangeReceiver.addNetworkChangeListener(genNetworkChangeListener());
    }

    @Override
    public synchronized void stopAutoRefresh() {
        // Listeners are removed first, so an event that arrives during stop cannot start a new run
        // before the queue is cleared.
        disableNetworkChangeRefresh();
        disableForeBackgroundRefresh();
        super.stopAutoRefresh();
    }

    @Override
    public synchronized void startAutoRefresh() {
        enableNetworkChangeRefresh();
        enableForeBackgroundRefresh();
        super.startAutoRefresh();
    }

    private void enableForeBackgroundRefresh() {
        IKLifecycleMonitor.getInstance().registerForeBackgroundListener(mForeBackgroundListener);
    }

    private void disableForeBackgroundRefresh() {
        IKLifecycleMonitor.getInstance().unregisterForeBackgroundListener(mForeBackgroundListener);
    }

    private void enableNetworkChangeRefresh() {
        // Register and unregister errors are swallowed; unregistering a receiver that isn't
        // registered throws IllegalArgumentException, so stop can be called before start.
        try {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.setPriority(Integer.MAX_VALUE);
            mContext.registerReceiver(mNetworkChangeReceiver, filter);
        } catch (Throwable ignored) {
        }
    }

    private void disableNetworkChangeRefresh() {
        try {
            mContext.unregisterReceiver(mNetworkChangeReceiver);
        } catch (Throwable ignored) {
        }
    }

    private NetworkChangeReceiver.NetworkChangeListener genNetworkChangeListener() {
        return () -> {
            // Network changes restart the loop at once, dropping the queued delayed run; the 5 s
            // window may still return the cache.
            if (isAllowAutoRefresh() && NetworkUtils.isConnectingInternet(mContext, true)) {
                autoRefresh();
            }
        };
    }

    private ForeBackgroundListener genForeBackgroundListener() {
        return new ForeBackgroundListener() {
            @Override
            public void onForeground() {
                if (isAllowAutoRefresh() && NetworkUtils.isConnectingInternet(mContext, true)) {
                    autoRefresh();
                }
            }

            @Override
            public void onBackground() {
                // Going to the background also triggers a refresh; if the lifecycle monitor
                // already reports background, refreshOnceThriftily returns the cache or cancels.
                if (isAllowAutoRefresh() && NetworkUtils.isConnectingInternet(mContext, true)) {
                    autoRefresh();
                }
            }
        };
    }
}
