package com.quavatro.iknetevaluator.model;

/**
 * TCP round trip sample, e.g. of the long connection's heartbeat.
 */
public class TcpRttReport extends RttReport {

    public TcpRttReport(double rtt) {
        super(rtt);
        type = "tcp";
    }
}
