package com.quavatro.cyvozo.ikdnsoptimize.core;

import java.net.InetAddress;

/**
 * Measures the round trip to an ip literal: an ICMP echo where allowed, else the JDK's TCP echo
 * probe, which also counts a refused connection as an answer.
 */
public class Ping {

    private static final int TIMEOUT_MS = 1000;

    /**
     * @return the round trip in whole ms, at least 1, or -1 when the ip does not answer in time
     */
    public static int ping(String ip) {
        try {
            InetAddress address = InetAddress.getByName(ip);
            long start = System.nanoTime();
            if (!address.isReachable(TIMEOUT_MS)) {
                return -1;
            }
            return (int) Math.max(1, Math.round((System.nanoTime() - start) / 1e6));
        } catch (Exception e) {
            return -1;
        }
    }
}
