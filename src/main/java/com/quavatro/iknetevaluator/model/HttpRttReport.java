/*
 * An HTTP round-trip report that adds payload size, wait time, status code and URL to the base
 * fields. The two-argument constructor sets waitTime to -1, which the congestion score treats as
 * no data, so only the three-argument form feeds that score.
 */
package com.quavatro.iknetevaluator.model;

import com.quavatro.iknetevaluator.utils.CommonUtils;

public class HttpRttReport extends RttReport {

    public String url = "";
    public double sizeInKB;
    public double waitTime;
    public int statusCode;

    public HttpRttReport(double rtt, double sizeInKB) {
        super(rtt);
        this.sizeInKB = sizeInKB;
        waitTime = -1.0;
        type = "http";
    }

    public HttpRttReport(double rtt, double sizeInKB, double waitTime) {
        super(rtt);
        this.sizeInKB = sizeInKB;
        this.waitTime = waitTime;
        type = "http";
    }

    @Override
    public String toString() {
        // Values are formatted with two decimal places, e.g. 12.3456 becomes 12.35.
        return "HttpRttReport{" +
                "sizeInKB=" + CommonUtils.getTwoDecimal(sizeInKB) +
                ", waitTime=" + CommonUtils.getTwoDecimal(waitTime) +
                ", statusCode=" + statusCode +
                ", url='" + url + '\'' +
                ", rtt=" + CommonUtils.getTwoDecimal(rtt) +
                ", time=" + time +
                '}';
    }
}
