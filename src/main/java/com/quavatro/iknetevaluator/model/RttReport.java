/*
 * Base for the typed reports: stamps the creation time used for age weighting, and starts with an
 * UNKNOWN delay verdict that ScoreUtils fills in later and caches.
 */
package com.quavatro.iknetevaluator.model;

import com.quavatro.iknetevaluator.constaints.NetQualityType;

/**
 * ms:代表毫秒
 */
public class RttReport {
    public String type = "unknown";
    public double rtt;  // rtt(round-trip delay time)，即网络延时，为数据包的往返时间，单位ms
    public long time;   // 记录时间戳，便于进行某些方面的计算
    public int delayEvaluation; // 标记网络好坏，1好；2坏；3未知

    protected RttReport(double rtt) {
        delayEvaluation = NetQualityType.UNKNOWN;
        this.rtt = rtt;
        time = System.currentTimeMillis();
    }

    public String getTypeString() {
        return type;
    }
}
