/*
 * Polls a remote connection-config URL every 30 s on the main-thread Handler while the app has
 * started activities. Each successful response carrying at least one IP is converted into
 * InKeConnFacade.ConnConfig and pushed through refresh. A volatile isScheduling flag gates every
 * poll. The lifecycle callbacks set it when an activity starts and clear it when the started count
 * drops to zero, so a queued poll that runs after the clear returns without requesting.
 * refreshConfig must be called once to register the callbacks and make the first request.
 */
package com.wellara.conn.adapter.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.conn.adapter.network.ConnConfigResponse;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.cyvozo.atom.AtomManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class ConnConfigRefreshExecutor {

    private final static String TAG = "RefreshExecutor";

    /**
     * Bound to the main Looper, so every delayed poll is posted to the main thread.
     */
    private Handler mTaskScheduler;

    /**
     * Checked at the start of each poll. While false, a queued poll does nothing and reschedules
     * nothing, which ends the 30 s chain.
     */
    private volatile boolean isScheduling;

    private ConnConfigRefreshExecutor() {
        this.mTaskScheduler = new Handler(Looper.getMainLooper());
    }

    private static ConnConfigRefreshExecutor INSTANCE = new ConnConfigRefreshExecutor();

    public static ConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }


    /**
     * 刷新配置
     */
    public void refreshConfig(Application application, final String refreshConfigUrl, final long apkSession) {

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Counts activities started and not yet stopped. It belongs to this callback instance
            // only.
            private int mForegroundActivityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Fires for the first started activity or after polling was stopped. It clears
                // pending tasks and polls after 1 s. Example: count 0, start → poll in 1000 ms,
                // count 1. A second start while scheduling → no new poll, count 2.
                if (mForegroundActivityCount <= 0 || !isScheduling) {
                    isScheduling = true;
                    mTaskScheduler.removeCallbacksAndMessages(null);
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl, apkSession), 1000);
                }
                mForegroundActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // When the last started activity stops, isScheduling becomes false, so the next
                // queued poll exits early.
                mForegroundActivityCount--;
                if (mForegroundActivityCount <= 0) {
                    mTaskScheduler.removeCallbacks(null);
                    isScheduling = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        //第一次需要主动刷新
        isScheduling = true;
        // The first poll runs right away on the caller's thread, not after the 1 s delay.
        scheduleRefreshConnConfig(refreshConfigUrl, apkSession);
    }

    private void scheduleRefreshConnConfig(final String refreshConfigUrl, final long apkSession) {

        if (!isScheduling) {
            return;
        }

        BaseRequest request = new BaseRequest();
        //拼接url
        request.reqUrl = buildUrl(refreshConfigUrl, apkSession);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        IKNetworkManager.getInstance().getAsyncHttp(request, new BaseResponse(ConnConfigResponse.class), new IKNetworkManager.NetworkCallback<ConnConfigResponse>() {

            @Override
            public void onFailure(int state) {
                // Failure retries after 30 s. Clearing the handler first leaves only this one poll
                // queued.
                mTaskScheduler.removeCallbacksAndMessages(null);
                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl, apkSession), 30 * 1000);
            }

            @Override
            public void onSuccess(ConnConfigResponse response) {
                // Responses with no IPs leave the current connection config unchanged, but they
                // still reschedule below.
                if ( response != null  && response.single_ips != null && response.single_ips.size() > 0) {
                    // 刷新配置
                    InKeConnFacade.ConnConfig config = new InKeConnFacade.ConnConfig();
                    config.connect_timeout = response.connect_timeout;
                    config.handshake_timeout = response.handshake_timeout;
                    config.login_timeout = response.login_timeout;
                    config.heartbeat_interval = response.heartbeat_interval;
                    config.subscribe_timeout = response.subscribe_timeout;
                    config.backup_connect_timeout = response.backup_connect_timeout;
                    config.backup_read_timeout = response.backup_read_timeout;
                    config.single_backup_uri = response.single_backup_uri;
                    config.host = new ArrayList<>();
                    ConnLog.d(TAG, "Host = " + response.single_ips);
                    for (String ip : response.single_ips) {
                        if (!TextUtils.isEmpty(ip)) {
                            // Expects "host:port". For example "a:80" adds host "a" with port 80.
                            // Entries that do not split into exactly two parts, such as ones with
                            // extra colons, are skipped. A non-numeric port makes parseInt throw
                            // NumberFormatException.
                            String[] infos = ip.split(":");
                            if (infos.length == 2) {
                                config.host.add(new ConnSocketAddress(infos[0], Integer.parseInt(infos[1])));
                            }
                        }
                    }
                    InKeConnFacade.getInstance().refresh(config);
                }


                // Runs whether or not the config was applied, so polling continues every 30 s
                // while isScheduling holds.
                mTaskScheduler.removeCallbacksAndMessages(null);
                //每间隔 30s 刷新一次 配置
                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(refreshConfigUrl, apkSession), 30 * 1000);

            }

        });

    }

    /**
     * 拼接 请求url
     */
    private String buildUrl(String originUrl, long apkSession) {
        // Query parameters are the atom model's map plus "session", which overwrites any existing
        // key of that name. Each value is URL-encoded.
        Map<String, String> params = AtomManager.getInstance().getAtomModel().toNewMap();
        params.put("session", String.valueOf(apkSession));
        StringBuilder stringBuilder = new StringBuilder(originUrl);
        stringBuilder.append("?");

        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(paramEncoder(entry.getValue())).append("&");
        }

        // Drops the trailing '&'. Since "session" is always added, there is at least one pair.
        // Example: base "u" gives "u?session=7" plus any atom pairs.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        return stringBuilder.toString();
    }

    /**
     * If encoding throws, the error is logged and the unencoded value is used in the URL.
     */
    private String paramEncoder(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            ConnLog.e(TAG, "paramEncoder Error: " + value, null);
        }
        return value;
    }

}
