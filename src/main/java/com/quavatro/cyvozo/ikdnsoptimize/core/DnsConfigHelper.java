/*
 * Connects the DNS optimisation to the remote time config. init registers an observer with
 * AHTimeConfigManager. Each successful update becomes a DnsConfigInfo: its switch, IPv6 preference
 * and leeway values are applied, and pinging then starts if the server switch is on. Two flags
 * gate the resolver, enableByServer from config and enableByUser from setEnable, and InKeDns needs
 * both. The OkHttp client passed to init is kept for getOkHttpClient.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.app.Application;

import com.quavatro.cyvozo.timeconfig.AHTimeConfigManager;
import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;
import com.quavatro.cyvozo.timeconfig.core.update.UpdateObserver;

import okhttp3.OkHttpClient;

/**
 * Dns 配置信息和监听远程配置信息变化，
 * 并从中解析出真正需要的 dns 配置信息
 */
public class DnsConfigHelper {

    private static final String TAG = "DnsConfigHelper";

    private static final DnsConfigHelper INSTANCE = new DnsConfigHelper();

    // 最终控制 dns 总开关
    private volatile boolean enableByUser = true;
    // 是否开启 dns 优化，来自于服务端开关
    private volatile boolean enableByServer = true;
    private final UpdateObserver mTimeConfigUpdateObserver;

    private OkHttpClient okHttpClient;

    private DnsConfigHelper() {
        // Created once, so init registers this same observer instance.
        mTimeConfigUpdateObserver = genTimeConfigUpdateObserver();
    }

    public static DnsConfigHelper getInstance() {
        return INSTANCE;
    }

    private UpdateObserver genTimeConfigUpdateObserver() {
        return new UpdateObserver() {
            @Override
            public void onTimeConfigUpdatedSuccess(TimeConfig timeConfig) {
                // Config results with a non-zero dm_error are ignored, keeping earlier settings.
                // updateGlobalConfig must run first so that the new switch decides whether
                // startPing pings.
                if (timeConfig.dm_error == 0) {
                    DnsConfigInfo configInfo = DnsConfigInfo.fromTimeConfig(timeConfig);
                    updateGlobalConfig(configInfo);
                    startPing(configInfo);
                }
            }

            @Override
            public void onTimeConfigUpdatedFailed(int errorCode, String errorMsg, Throwable reason) {
            }
        };
    }

    /**
     * urlFactory is read only when this call initialises the manager.
     */
    public void init(Application context, OkHttpClient httpClient, UrlFactory urlFactory) {
        this.okHttpClient = httpClient;
        // 监听 TimeConfig 只需要在 init 阶段一次性调用
        AHTimeConfigManager.getInstance().observeTimeConfigUpdated(mTimeConfigUpdateObserver);
        // The manager is initialized only if no other module has done it.
        if (!AHTimeConfigManager.getInstance().isInitialized()) {
            AHTimeConfigManager.getInstance().init(context, urlFactory.get());
            AHTimeConfigManager.getInstance().setRefreshEnable(TAG, true);
        }
    }

    private void startPing(DnsConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }
        // Only the server switch is checked here; the user switch takes effect at lookup time in
        // InKeDns.
        if (enableByServer) {
            // 开始测速
            AppPingHelper.getInstance().start(configInfo);
        }
    }

    private void updateGlobalConfig(DnsConfigInfo configInfo) {
        enableByServer = configInfo.httpdns_switch;
        InKeDns.setIpv6First(configInfo.httpdns_ipv6_first);
        // A NumberFormatException is printed and leaves the previous leeway in
        // IPSelectionAlgorithm untouched; the two values are parsed independently.
        try {
            long ipv6Leeway = Long.parseLong(configInfo.httpdns_ipv6_leeway);
            IPSelectionAlgorithm.setIpv6AcceptableLeeway(ipv6Leeway);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            double ipv6LeewayPercent = Double.parseDouble(configInfo.httpdns_ipv6_leeway_percent);
            IPSelectionAlgorithm.setIpv6AcceptableLeewayPercent(ipv6LeewayPercent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also turns this tag's time-config refresh on or off in step with the user switch.
     */
    public void setEnable(boolean enableByUser) {
        this.enableByUser = enableByUser;
        AHTimeConfigManager.getInstance().setRefreshEnable(TAG, enableByUser);
    }

    public boolean isEnableDNS() {
        return enableByUser;
    }

    boolean enableFromServer() {
        return enableByServer;
    }

    public OkHttpClient getOkHttpClient(){
        return okHttpClient;
    }
}
