/*
 * Holds one process-wide DNS strategy value, which apply stores in a volatile field so that other
 * threads see the latest write.
 */
package com.quavatro.cyvozo.ikdnsoptimize.core;

/**
 * Keeps the DNS strategy chosen by InKeDnsOptimize.
 */
public class DnsStrategyHelper {

    private static final DnsStrategyHelper INSTANCE = new DnsStrategyHelper();

    private volatile int strategy;

    public static DnsStrategyHelper getInstance() {
        return INSTANCE;
    }

    public void apply(int strategy) {
        this.strategy = strategy;
    }
}
