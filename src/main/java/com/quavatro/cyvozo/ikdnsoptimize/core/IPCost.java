package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * An ip and its ping round trip in ms.
 */
public class IPCost {
    public final String ip;
    public final int rtt;

    public IPCost(String ip, int rtt) {
        this.ip = ip;
        this.rtt = rtt;
    }
}
