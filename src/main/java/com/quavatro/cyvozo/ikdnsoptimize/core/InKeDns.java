/*
 * OkHttp resolver that serves the addresses AppPingHelper picked, chosen between the two families
 * by IPSelectionAlgorithm, and falls back to the system resolver otherwise.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Dns;

/**
 * 优先使用测速选出的 ip，没有时回退到系统 dns 解析结果
 */
public class InKeDns implements Dns {
    private static final String TAG = "InKeDns";

    /**
     * Set from remote config through setIpv6First; passed to IPSelectionAlgorithm and used to
     * reorder system results.
     */
    private static boolean isIpv6First = true;

    /**
     * Returns system results directly for an empty name or when either switch is off. Otherwise
     * the stored picks decide, and the system resolver is used only when they yield nothing. Its
     * result is copied into a new list that this method can sort. An UnknownHostException from the
     * system lookup reaches the caller.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (TextUtils.isEmpty(hostname)){
            return Dns.SYSTEM.lookup(hostname);
        }

        DnsConfigHelper dnsConfigHelper = DnsConfigHelper.getInstance();
        AppPingHelper appPingHelper = AppPingHelper.getInstance();

        if (!dnsConfigHelper.enableFromServer()|| !dnsConfigHelper.isEnableDNS()) {
            return Dns.SYSTEM.lookup(hostname);
        }
        Map<String, IPCost> optimizeIpv4Results = appPingHelper.getHostIpv4Records();
        Map<String, IPCost> optimizeIpv6Results = appPingHelper.getHostIpv6Records();
        IPCost optimizeIpv4RTT = optimizeIpv4Results.get(hostname);
        IPCost optimizeIpv6RTT = optimizeIpv6Results.get(hostname);
        List<InetAddress> optimizeIpAddresses = IPSelectionAlgorithm.getSelectedIp(
                optimizeIpv4RTT, optimizeIpv6RTT, isIpv6First);
        if(!optimizeIpAddresses.isEmpty()) {
            IKLog.v(TAG, hostname + " --> Dns解析结果: " + optimizeIpAddresses);
        }else {

            List<InetAddress> systemDnsAddresses = Dns.SYSTEM.lookup(hostname);
            if(systemDnsAddresses != null && !systemDnsAddresses.isEmpty()) {
                optimizeIpAddresses = new ArrayList<>(systemDnsAddresses);
            } else {
                optimizeIpAddresses = new ArrayList<>();
            }

            // Stable sort on is-IPv6, descending: Boolean.compare(t2, t1) is negative when only t1
            // is IPv6, so [v4a, v6a, v4b] becomes [v6a, v4a, v4b], keeping the order within each
            // family.
            if(isIpv6First && !optimizeIpAddresses.isEmpty()) {
                // ipv6 地址排在前面
                Collections.sort(optimizeIpAddresses, (t1, t2) -> Boolean.compare(t2 instanceof Inet6Address, t1 instanceof Inet6Address));
            }

            if(!optimizeIpAddresses.isEmpty()) {
                IKLog.v(TAG, hostname + " --> Dns解析结果: " + optimizeIpAddresses);
            }else{
                IKLog.e(TAG, String.format("Can't found any ip of host[%s] from system dns!!", hostname));
            }
        }
        return optimizeIpAddresses;
    }

    /**
     * Logs only when the value actually changes.
     */
    static void setIpv6First(boolean isIpv6First) {
        if(InKeDns.isIpv6First != isIpv6First) {
            InKeDns.isIpv6First = isIpv6First;

            IKLog.i(TAG, "setIpv6First = " + isIpv6First);
        }
    }

}
