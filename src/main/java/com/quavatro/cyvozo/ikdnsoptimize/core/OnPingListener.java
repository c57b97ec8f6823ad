package com.quavatro.cyvozo.ikdnsoptimize.core;

public interface OnPingListener {
    /**
     * rtt in ms, -1 when the ip did not answer.
     */
    void onPing(String host, String ip, int rtt);

    void onComplete();
}
