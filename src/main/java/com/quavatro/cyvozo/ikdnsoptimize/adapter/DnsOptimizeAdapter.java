package com.quavatro.cyvozo.ikdnsoptimize.adapter;

import com.quavatro.cyvozo.ikdnsoptimize.InKeDnsOptimize;

/**
 * The switch that callers outside the DNS optimisation use.
 */
public class DnsOptimizeAdapter {

    public static void setEnable(boolean enable) {
        InKeDnsOptimize.setEnable(enable);
    }
}
