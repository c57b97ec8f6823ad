/*
 * Local copy of the DNS fields from a TimeConfig, built by fromTimeConfig and read by
 * DnsConfigHelper and AppPingHelper.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

import java.util.ArrayList;

public class DnsConfigInfo {
    public int httpdns_buffer; //切换到新的最优ip所需的最小rtt差值
    public boolean httpdns_switch; //是否启用客户端功能
    public int httpdns_refresh_timeout; //httpdns_hostnames重新请求时间周期

    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;

    /**
     * These defaults matter only for instances not built by fromTimeConfig, which overwrites all
     * three.
     */
    public boolean httpdns_ipv6_first = true;
    public String httpdns_ipv6_leeway = String.valueOf(25);
    public String httpdns_ipv6_leeway_percent = String.valueOf(0.2);

    /**
     * Copies the scalar fields as they are and rebuilds the host list, skipping null entries. A
     * null or empty server list leaves httpdns_hostnames null, which makes AppPingHelper.start
     * return without pinging. Each copy shares its ip and ipv6 lists with the TimeConfig entry
     * rather than duplicating them.
     */
    static DnsConfigInfo fromTimeConfig(TimeConfig timeConfig) {
        DnsConfigInfo configInfo = new DnsConfigInfo();
        configInfo.httpdns_buffer = timeConfig.httpdns_buffer;
        configInfo.httpdns_switch = timeConfig.httpdns_switch;
        configInfo.httpdns_refresh_timeout = timeConfig.httpdns_refresh_timeout;
        configInfo.httpdns_ipv6_first = timeConfig.httpdns_ipv6_first;
        configInfo.httpdns_ipv6_leeway = timeConfig.httpdns_ipv6_leeway;
        configInfo.httpdns_ipv6_leeway_percent = timeConfig.httpdns_ipv6_leeway_percent;

        ArrayList<TimeConfig.DnsNameIpsInfo> inServerHosts = timeConfig.httpdns_hostnames;
        configInfo.httpdns_hostnames = null;
        if (inServerHosts != null && !inServerHosts.isEmpty()) {
            configInfo.httpdns_hostnames = new ArrayList<>();
            for (TimeConfig.DnsNameIpsInfo host : inServerHosts) {
                if (host == null) {
                    continue;
                }
                DnsNameIpsInfo copy = new DnsNameIpsInfo();
                copy.hostname = host.hostname;
                copy.ip = host.ip;
                copy.ipv6 = host.ipv6;
                configInfo.httpdns_hostnames.add(copy);
            }
        }
        return configInfo;
    }
}
