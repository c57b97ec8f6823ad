/*
 * Periodically fetches long-connection settings over HTTP and applies them to the connection
 * facade. All scheduling goes through one main-thread Handler and the volatile isScheduling flag:
 * starting, by startRefreshConfig or the first foreground activity, posts a run after one second;
 * every run reposts itself thirty seconds after it finishes or finds session or URL missing; the
 * last stopped activity cancels pending posts and clears the flag. setConnData supplies the
 * session and URL the runs need.
 */
package com.obronix.common.newconnection.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.cyvozo.atom.AtomManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class NewConnConfigRefreshExecutor {
    private static final String TAG = "NewConnConfigRefreshExecutor";
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();
    //定时器
    private Handler mTaskScheduler;
    //long session
    private long mApkSession;
    //配置信息
    private String mRefreshConfigUrl;
    //定时任务的状态
    private volatile boolean isScheduling;

    /**
     * Bound to the main looper, so every scheduled run starts on the main thread.
     */
    private NewConnConfigRefreshExecutor() {
        mTaskScheduler = new Handler(Looper.getMainLooper());
    }

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the values and runs once immediately, which does nothing unless scheduling is already
     * on.
     */
    public void setConnData(long apkSession, String refreshConfigUrl) {
        mRefreshConfigUrl = refreshConfigUrl;
        mApkSession = apkSession;
        scheduleRefreshConnConfig();
    }

    /**
     * Ties scheduling to foreground activities by counting started but not stopped ones. Example:
     * A starts (0 to 1, run posted), B starts (flag already set, nothing posted, 2), A stops (1),
     * B stops (0, all posts removed, flag cleared).
     */
    public void refreshConfig(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int mForegroundActivityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (mForegroundActivityCount <= 0 || !isScheduling) {
                    isScheduling = true;
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), DateUtils.SECOND_IN_MILLIS);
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
                mForegroundActivityCount--;
                if (mForegroundActivityCount <= 0) {
                    // Removes every pending post on this handler, including retries queued by
                    // earlier runs.
                    mTaskScheduler.removeCallbacksAndMessages(null);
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
    }

    /**
     * Does nothing while a schedule is active, so repeated calls post no extra runs.
     */
    public void startRefreshConfig() {
        if (!isScheduling) {
            isScheduling = true;
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), DateUtils.SECOND_IN_MILLIS);
        }
    }

    private void scheduleRefreshConnConfig() {
        // Checked first so a run posted by a late response after the flag was cleared exits
        // instead of continuing the cycle.
        if (!isScheduling) {
            return;
        }
        // A zero session or empty URL counts as not yet configured; the run retries every 30
        // seconds until setConnData supplies both.
        if (mApkSession == 0 || TextUtils.isEmpty(mRefreshConfigUrl)) {
            ConnLog.i(TAG, "null scheduleRefreshConnConfig");
            mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * DateUtils.SECOND_IN_MILLIS);
            return;
        }
        ConnLog.i(TAG, "start scheduleRefreshConnConfig mRefreshConfigUrl = " + mRefreshConfigUrl + " mApkSession = " + mApkSession);

        BaseRequest request = new NewBaseRequest();
        request.reqUrl = buildUrl(mRefreshConfigUrl, mApkSession);
        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        // The next run is posted only when this request completes, on success or failure, so each
        // chain has one request in flight.
        NewIkNetworkManager.getInstance().getAsyncHttp(request, new NewBaseResponse<>(NewConnConfigResponse.class), new NewIkNetworkManager.NetworkCallback<NewConnConfigResponse>() {
            @Override
            public void onFailure(int errCode) {
                ConnLog.i(TAG, "scheduleRefreshConnConfig onFailure = " + errCode);
                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * DateUtils.SECOND_IN_MILLIS);
            }

            @Override
            public void onSuccess(NewConnConfigResponse resultEntity) {
                ConnLog.i(TAG, "scheduleRefreshConnConfig onSuccess = " + (resultEntity == null ? "resultEntity null" : resultEntity.toString()));
                // Only a response with at least one single_ips entry changes the facade
                // configuration; otherwise the current settings stay and polling continues.
                if (resultEntity != null && resultEntity.single_ips != null && resultEntity.single_ips.size() > 0) {
                    InKeConnFacade.ConnConfig connConfig = new InKeConnFacade.ConnConfig();
                    connConfig.connect_timeout = resultEntity.connect_timeout;
                    connConfig.handshake_timeout = resultEntity.handshake_timeout;
                    connConfig.login_timeout = resultEntity.login_timeout;
                    connConfig.heartbeat_interval = resultEntity.heartbeat_interval;
                    connConfig.subscribe_timeout = resultEntity.subscribe_timeout;
                    connConfig.backup_connect_timeout = resultEntity.backup_connect_timeout;
                    connConfig.backup_read_timeout = resultEntity.backup_read_timeout;
                    connConfig.single_backup_uri = resultEntity.single_backup_uri;

                    connConfig.host = new ArrayList<>();
                    for (String single_ip : resultEntity.single_ips) {
                        if (!TextUtils.isEmpty(single_ip)) {
                            // Entries must be exactly host:port; "a:80" gives host "a" and port
                            // 80, while entries with no colon or several colons are skipped.
                            String[] split = single_ip.split(":");
                            if (split.length == 2) {
                                ConnSocketAddress address = new ConnSocketAddress(split[0], Integer.parseInt(split[1]));
                                connConfig.host.add(address);
                            }
                        }
                    }
                    // The host list can be empty if every entry was skipped.
                    InKeConnFacade.getInstance().refresh(connConfig);
                }
                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 30 * DateUtils.SECOND_IN_MILLIS);
            }
        });
    }

    /**
     * Appends query parameters from the atom model plus session, overwriting any existing session
     * key, in map iteration order, URL-encoding values but not keys. Example: URL "u" with only
     * session 5 gives "u?session=5"; the session entry guarantees at least one pair, so
     * deleteCharAt always removes a trailing '&'.
     */
    private String buildUrl(String connUrl, long apkSession) {
        Map<String, String> param = AtomManager.getInstance().getAtomModel().toNewMap();
        param.put("session", String.valueOf(apkSession));
        StringBuilder builder = new StringBuilder(connUrl);
        builder.append("?");
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(paramEncoder(entry.getValue()));
            builder.append("&");
        }
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    /**
     * On any encoding exception the raw value is logged and returned unencoded.
     */
    private String paramEncoder(String val) {
        try {
            return URLEncoder.encode(val, "UTF-8");
        } catch (Exception e) {
            ConnLog.e(TAG, "paramEncoder Error: " + val, null);
            return val;
        }
    }
}
