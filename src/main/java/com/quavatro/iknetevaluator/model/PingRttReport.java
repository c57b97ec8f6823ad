package com.quavatro.iknetevaluator.model;

/**
 * Ping round trip sample.
 */
public class PingRttReport extends RttReport {

    public PingRttReport(double rtt) {
        super(rtt);
        type = "ping";
    }
}
