package com.quavatro.cyvozo.ikdnsoptimize.core;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Orders the pinged best IPv4 and IPv6 of a host. With IPv6 first, the IPv6 address leads unless
 * it is slower than the IPv4 one by more than the leeway in ms and by more than the leeway
 * percent; otherwise the IPv4 address leads. The other address follows as a fallback.
 */
public class IPSelectionAlgorithm {

    private static volatile long sIpv6AcceptableLeeway = 25;
    private static volatile double sIpv6AcceptableLeewayPercent = 0.2;

    public static void setIpv6AcceptableLeeway(long leewayMs) {
        sIpv6AcceptableLeeway = leewayMs;
    }

    public static void setIpv6AcceptableLeewayPercent(double percent) {
        sIpv6AcceptableLeewayPercent = percent;
    }

    /**
     * @return the addresses in the order to try; empty, never null, when neither is known
     */
    public static List<InetAddress> getSelectedIp(IPCost v4, IPCost v6, boolean ipv6First) {
        List<InetAddress> result = new ArrayList<>();
        InetAddress a4 = toAddress(v4);
        InetAddress a6 = toAddress(v6);
        boolean v6Leads = ipv6First && a6 != null && (a4 == null || isIpv6Acceptable(v4.rtt, v6.rtt));
        if (v6Leads) {
            result.add(a6);
            if (a4 != null) result.add(a4);
        } else {
            if (a4 != null) result.add(a4);
            if (a6 != null) result.add(a6);
        }
        return result;
    }

    private static boolean isIpv6Acceptable(int v4Rtt, int v6Rtt) {
        long extra = v6Rtt - v4Rtt;
        return extra <= sIpv6AcceptableLeeway || extra <= v4Rtt * sIpv6AcceptableLeewayPercent;
    }

    private static InetAddress toAddress(IPCost cost) {
        if (cost == null || cost.ip == null || cost.ip.isEmpty()) return null;
        try {
            return InetAddress.getByName(cost.ip);
        } catch (Exception e) {
            return null;
        }
    }
}
