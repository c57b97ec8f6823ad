package com.quavatro.iknetevaluator.model;

import com.quavatro.iknetevaluator.constaints.NetQualityType;

/**
 * Result of one network quality evaluation; scores run from 0 to 100, -1 when there is nothing to
 * score.
 */
public class NetQualityReport {
    public int netQuality;
    public int delayScore = -1;
    public int delayEvaluation = NetQualityType.UNKNOWN;
    public int stabilityScore = -1;
    public int stabilityEvaluation = NetQualityType.UNKNOWN;

    public NetQualityReport(int netQuality) {
        this.netQuality = netQuality;
    }

    public String getNetQualityString() {
        return NetQualityType.getQualityTypeString(netQuality);
    }
}
