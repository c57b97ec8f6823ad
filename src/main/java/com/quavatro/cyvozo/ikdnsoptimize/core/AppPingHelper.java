/*
 * Pings the addresses that the server config lists for each host and remembers, per host, the
 * fastest IPv4 and the fastest IPv6 address in two concurrent maps. Each start call runs the pings
 * on a new background thread, host by host and IPv4 before IPv6, and sends progress and completion
 * to an optional listener from that thread. InKeDns reads the maps through the package-private
 * getters, and isSelectedHostIp lets the HTTP event listener match an address against the current
 * pick. One instance is shared process-wide.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ping 测速，并记录结果
 * 此类只做Ping，不做其他操作
 */
public class AppPingHelper {

    private static final String TAG = "Dns";

    // 默认 ping buffer
    private static final int DEFAULT_MIN_GAP = 2;

    private static final AppPingHelper INSTANCE = new AppPingHelper();

    // 用于测速进度通知
    private OnPingListener mPingListener;

    /**
     * Minimum RTT gain a new address needs before it replaces a host's current pick. It is
     * volatile because start writes it on the caller's thread while the ping thread reads it.
     */
    private volatile int mMinGap = DEFAULT_MIN_GAP;

    // 最快的 ipv4，key: host, value: ip
    private final Map<String/*host*/, IPCost> mOptimizeHostIpv4Records;
    // 最快的 ipv6，key: host, value: ip
    private final Map<String/*host*/, IPCost> mOptimizeHostIpv6Records;

    private AppPingHelper() {
        mOptimizeHostIpv4Records = new ConcurrentHashMap<>();
        mOptimizeHostIpv6Records = new ConcurrentHashMap<>();
    }

    public static AppPingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when the config has no hosts. A positive httpdns_buffer replaces the gap, while
     * zero or a negative value keeps the previous one.
     */
    public void start(DnsConfigInfo configInfo) {
        if (configInfo.httpdns_hostnames == null || configInfo.httpdns_hostnames.size() <= 0) {
            return;
        }
        if (configInfo.httpdns_buffer > 0) {
            mMinGap = configInfo.httpdns_buffer;
        }
        new Thread(() -> startPing(configInfo.httpdns_hostnames)).start();
    }

    /**
     * Hosts failing isValidHost are skipped, including ones with only IPv6 addresses. onComplete
     * fires once after the loop, even if no host was pinged.
     */
    private void startPing(ArrayList<DnsNameIpsInfo> hosts) {
        if (hosts == null) {
            return;
        }
        for (DnsNameIpsInfo host : hosts) {
            if (isValidHost(host)) {
                onPingV4(host);
                onPingV6(host);
            }
        }
        OnPingListener pingListener = mPingListener;
        if (pingListener != null) {
            pingListener.onComplete();
        }
    }

    private void onPingV4(DnsNameIpsInfo host) {
        if (host.ip == null || host.ip.isEmpty()) {
            return;
        }
        onPing(host.hostname, host.ip, mOptimizeHostIpv4Records);
    }

    private void onPingV6(DnsNameIpsInfo host) {
        if (host.ipv6 == null || host.ipv6.isEmpty()) {
            return;
        }
        onPing(host.hostname, host.ipv6, mOptimizeHostIpv6Records);
    }

    /**
     * Pings each address in list order and keeps, as the candidate, the lowest RTT strictly
     * between 0 and 300. It also notes the RTT of the address stored for the host. The candidate
     * replaces the stored pick when there was none, when the old pick was absent from the list or
     * returned -1, or when it beats the old pick by more than mMinGap. Example with a gap of 2:
     * old pick A at 80 and B at 50 give 30 > 2, so B is stored; B at 79 gives 1, so A stays.
     */
    private void onPing(String hostname, List<String> ips, Map<String, IPCost> lastOptimizeWrapper) {
        int optimizeRTT = Integer.MAX_VALUE;
        String optimizeIp = null;
        String lastOptimizeIp = null;
        int lastIp2Rtt = -1;
        IPCost lastOptimizeResult = lastOptimizeWrapper.get(hostname);
        if(null != lastOptimizeResult) {
            lastOptimizeIp = lastOptimizeResult.ip;
        }
        for (int i = 0, len = ips.size(); i < len; ++i) {
            String ip = ips.get(i);
            if (TextUtils.isEmpty(ip)) {
                continue;
            }
            int rtt = Ping.ping(ip);
            OnPingListener pingListener = mPingListener;
            if (pingListener != null) {
                pingListener.onPing(hostname, ip, rtt);
            }
            IKLog.d(TAG, String.format(Locale.US, "ping host=%s, ip=%s, rtt=%s", hostname, ip, String.valueOf(rtt)));
            if (rtt > 0 && rtt < 300 && optimizeRTT > rtt) {
                optimizeRTT = rtt;
                optimizeIp = ip;
            }
            if(!TextUtils.equals(ip, lastOptimizeIp)) {
                continue;
            }
            // -1 marks a failed ping, so the stale pick is dropped at once; if no address
            // qualifies this round, the host is left with no record.
            if(rtt == -1) {
                // 最快 ip 在此轮测速不可用，其记录要移除
                IPCost curOptimizeTemp = lastOptimizeWrapper.get(hostname);
                if(null != curOptimizeTemp && curOptimizeTemp.ip.equals(lastOptimizeIp)) {
                    lastOptimizeWrapper.remove(hostname);
                    IKLog.i(TAG, String.format(Locale.US, "remove unusable ip=%s from host=%s", lastOptimizeIp, hostname));
                }
            }
            lastIp2Rtt = rtt;
        }
        if (!TextUtils.isEmpty(optimizeIp) && (lastIp2Rtt == -1 || lastIp2Rtt - optimizeRTT > mMinGap)) {
            lastOptimizeWrapper.put(hostname, new IPCost(optimizeIp, optimizeRTT));
            IKLog.i(TAG, String.format(Locale.US, "host=%s, lastIp2Rtt=%s, optimizeIp=%s",
                    hostname, String.valueOf(lastIp2Rtt), optimizeIp));
        }
    }

    private boolean isValidHost(DnsNameIpsInfo host) {
        return host != null && !TextUtils.isEmpty(host.hostname) && host.ip != null && host.ip.size() > 0;
    }

    /**
     * Returns a new map of each host to its chosen IPv4 address only; IPv6 picks are not included.
     */
    @Deprecated
    public Map<String, String> getHostIpMap() {
        Map<String, String> map = new HashMap<>();

        Map<String, IPCost> hostIpv4Records = getHostIpv4Records();

        for (String host : hostIpv4Records.keySet()) {
            IPCost optimizeIp = hostIpv4Records.get(host);
            if(optimizeIp != null && !TextUtils.isEmpty(optimizeIp.ip)) {
                map.put(host, optimizeIp.ip);
            }
        }
        return map;
    }

    Map<String, IPCost> getHostIpv4Records() {
        return mOptimizeHostIpv4Records;
    }

    Map<String, IPCost> getHostIpv6Records() {
        return mOptimizeHostIpv6Records;
    }

    public void setOnPingListener(OnPingListener pingListener) {
        mPingListener = pingListener;
    }

    /**
     * 是否 ping 的 ip 也用于 dns 解析
     *
     * @param hostname 主域名，不能为空
     * @param ip       hostname 下的ip，不能为空
     * @return true 表示 hostname 被分配的 ip = 入参 ip；否则 false 表示入参 ip 不是被分配的 ip
     */
    public boolean isSelectedHostIp(String hostname, String ip) {
        if (TextUtils.isEmpty(hostname) || TextUtils.isEmpty(ip)) {
            return false;
        }
        // Checks the IPv4 pick first, then the IPv6 one; a match in either family counts.
        IPCost optimizeIpv4Result = mOptimizeHostIpv4Records.get(hostname);
        if(null != optimizeIpv4Result && ip.equals(optimizeIpv4Result.ip)) {
            return true;
        }
        IPCost optimizeIpv6Result = mOptimizeHostIpv6Records.get(hostname);
        if(null != optimizeIpv6Result && ip.equals(optimizeIpv6Result.ip)) {
            return true;
        }
        return false;
    }

    /**
     * Clears a host's pick only while it still equals ip, so a newer pick from a later ping round
     * is kept.
     */
    void removeHostIp(String hostname, String ip) {
        if (TextUtils.isEmpty(hostname) || TextUtils.isEmpty(ip)) {
            return;
        }
        IPCost optimizeIp =mOptimizeHostIpv4Records.get(hostname);
        if(null != optimizeIp && ip.equals(optimizeIp.ip)) {
            mOptimizeHostIpv4Records.remove(hostname);
        }
        IPCost optimizeIpv6 =mOptimizeHostIpv6Records.get(hostname);
        if(null != optimizeIpv6 && ip.equals(optimizeIpv6.ip)) {
            mOptimizeHostIpv6Records.remove(hostname);
        }
    }
}
