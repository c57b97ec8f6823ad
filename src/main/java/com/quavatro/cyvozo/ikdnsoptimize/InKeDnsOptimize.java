/*
 * Wires the DNS optimisation into an OkHttp client. build installs the ping-result filter on
 * HttpEventListener and builds the client with InKeDns as resolver. It then hands the built client
 * to DnsConfigHelper, so that config updates can start pinging, and applies strategy 2. setEnable
 * and setStrategy only forward to their helpers.
 */
package com.quavatro.cyvozo.ikdnsoptimize;

import android.app.Application;

import com.quavatro.cyvozo.ikdnsoptimize.core.AppPingHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.DnsStrategyHelper;
import com.quavatro.cyvozo.ikdnsoptimize.core.InKeDns;
import com.quavatro.cyvozo.ikdnsoptimize.core.UrlFactory;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.quality.HttpEventListener;

import okhttp3.OkHttpClient;

public class InKeDnsOptimize {

    public static OkHttpClient build(Application application, OkHttpClient.Builder builder, UrlFactory urlFactory){
        // The filter reports whether an address is the one AppPingHelper currently holds as the
        // pick for that host.
        HttpEventListener.setDnsOptimizeFilter((hostname, ipAddress) -> AppPingHelper.getInstance().isSelectedHostIp(hostname, ipAddress));
        OkHttpClient okHttpClient = builder.dns(new InKeDns()).eventListenerFactory(HttpEventListener.FACTORY).build();
        DnsConfigHelper.getInstance().init(application, okHttpClient, urlFactory);
        setStrategy(2);
        IKLog.i("DnsOptimize", "init");
        return okHttpClient;
    }

    public static void setEnable(boolean enable) {
        DnsConfigHelper.getInstance().setEnable(enable);
    }

    public static void setStrategy(int strategy) {
        DnsStrategyHelper.getInstance().apply(strategy);
    }

}
