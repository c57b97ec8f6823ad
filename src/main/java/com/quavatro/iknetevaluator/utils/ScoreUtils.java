/*
 * Turns the evaluator's report copies into scores and a quality verdict. Each report gets a 0-100
 * score from piecewise linear bands chosen by its type (and, for HTTP, by payload size), and a
 * GOOD or BAD delay verdict cached on the report. Delay and congestion scores are weighted
 * averages over the last 5 s, with weight falling with age and set by type. Stability counts how
 * often the verdict changes over the last 15 s, with older changes weighing less. Each walk starts
 * at the newest report and stops at the first one past its window.
 */
package com.quavatro.iknetevaluator.utils;

import android.content.Context;

import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.constaints.NetQualityType;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.iknetevaluator.model.RttReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 传输时长应该与文件大小文件线性关系
 */
public class ScoreUtils {

    /**
     * Returns -1 for a type it does not score; every caller treats -1 as "skip this report" rather
     * than as a low score.
     */
    private static int scoreOfRecord(RttReport rttReport) {
        if (rttReport instanceof TcpRttReport) {
            return scoreForTcp(((TcpRttReport) rttReport));
        } else if (rttReport instanceof PingRttReport) {
            return scoreForPing(((PingRttReport) rttReport));
        } else if (rttReport instanceof HttpRttReport) {
            return scoreForHttp(((HttpRttReport) rttReport));
        }
        return -1;
    }

    private static int scoreForHttp(HttpRttReport httpRttReport) {
        if (httpRttReport == null || httpRttReport.sizeInKB < 0) {
            return -1;
        }

        // The allowed time grows with payload size, so the same rtt scores higher for a larger
        // download; the four tiers cover up to 10, 50, 100 and 200 KB.
        if (httpRttReport.sizeInKB <= 10) {
            return scoreForHttpWithLimitedSize(httpRttReport.rtt, 50, 150, 450, 10_000);
        }

        if (httpRttReport.sizeInKB <= 50) {
            return scoreForHttpWithLimitedSize(httpRttReport.rtt, 80, 400, 800, 10_000);
        }

        if (httpRttReport.sizeInKB <= 100) {
            return scoreForHttpWithLimitedSize(httpRttReport.rtt, 150, 550, 1500, 10_000);
        }

        if (httpRttReport.sizeInKB <= 200) {
            return scoreForHttpWithLimitedSize(httpRttReport.rtt, 300, 800, 5000, 10_000);
        }

        // Payloads above 200 KB get no score.
        return -1;
    }

    private static int scoreForPing(PingRttReport pingRttReport) {
        if (pingRttReport == null) {
            return -1;
        }

        if (pingRttReport.rtt <= 0.0001) {
            return -1;
        }

        // rtt under 30 ms scores from 100 down to 90; for example, 80 ms falls in the 30-130 band
        // and gives 90 - 10 * 50 / 100 = 85.
        if (pingRttReport.rtt < 30) {
            return (int) getScore(100, 10, pingRttReport.rtt, 0, 30);
        }

        if (pingRttReport.rtt < 130) {
            return (int) getScore(90, 10, pingRttReport.rtt, 30, 130);
        }

        if (pingRttReport.rtt < 240) {
            return (int) getScore(80, 20, pingRttReport.rtt, 130, 240);
        }

        if (pingRttReport.rtt < 1000) {
            return (int) getScore(60, 40, pingRttReport.rtt, 240, 1000);
        }

        if (pingRttReport.rtt < 2000) {
            return (int) getScore(20, 20, pingRttReport.rtt, 1000, 2000);
        }

        // Two seconds or more scores 0, which still counts in averages, unlike -1.
        return 0;
    }

    private static int scoreForTcp(TcpRttReport tcpRttReport) {
        if (tcpRttReport == null) {
            return -1;
        }

        if (tcpRttReport.rtt <= 0.0001) {
            return -1;
        }

        // Same shape as the ping bands with different limits; for example, 500 ms gives 60 - 40 *
        // 270 / 650 = 43.38, cast to 43.
        if (tcpRttReport.rtt < 30) {
            return (int) getScore(100, 10, tcpRttReport.rtt, 0, 30);
        }

        if (tcpRttReport.rtt < 140) {
            return (int) getScore(90, 10, tcpRttReport.rtt, 30, 140);
        }

        if (tcpRttReport.rtt < 230) {
            return (int) getScore(80, 20, tcpRttReport.rtt, 140, 230);
        }

        if (tcpRttReport.rtt < 880) {
            return (int) getScore(60, 40, tcpRttReport.rtt, 230, 880);
        }

        if (tcpRttReport.rtt < 2000) {
            return (int) getScore(20, 20, tcpRttReport.rtt, 880, 2000);
        }

        return 0;
    }

    private static int scoreForLocalCongestion(double waitTime) {
        // A negative wait, such as the -1 set by the two-argument HttpRttReport constructor, means
        // no wait time was measured, so the report is left out.
        if (waitTime < 0) {
            return -1;
        }

        if (waitTime < 40) {
            return (int) getScore(100, 10, waitTime, 0, 40);
        }

        if (waitTime < 120) {
            return (int) getScore(90, 10, waitTime, 40, 120);
        }

        if (waitTime < 240) {
            return (int) getScore(80, 10, waitTime, 120, 240);
        }

        if (waitTime < 400) {
            // For example, a wait of 300 ms gives 70 - 20 * 60 / 160 = 62.5, cast to 62.
            return (int) getScore(70, 20, waitTime, 240, 400);
        }

        if (waitTime < 1000) {
            return (int) getScore(50, 40, waitTime, 400, 1000);
        }

        if (waitTime < 2000) {
            return (int) getScore(10, 10, waitTime, 1000, 2000);
        }

        return 0;
    }

    /**
     * Four thresholds set five bands: below min_a scores 100, then falls linearly to 90 at min_b,
     * 50 at min_c and 5 at min_d. For a 30 KB report (80/400/800/10000), an rtt of 600 ms gives 90
     * - 40 * 200 / 400 = 70.
     */
    private static int scoreForHttpWithLimitedSize(double rtt, long min_a, long min_b, long min_c, long min_d) {
        if (rtt <= 0) {
            return -1;
        }

        if (rtt < min_a) {
            return 100;
        }

        if (rtt < min_b) {
            return (int) getScore(100, 10, rtt, min_a, min_b);
        }

        if (rtt < min_c) {
            return (int) getScore(90, 40, rtt, min_b, min_c);
        }

        if (rtt < min_d) {
            return (int) getScore(50, 45, rtt, min_c, min_d);
        }

        // The 5-point floor matches the bottom of the last band, 50 - 45.
        return 5;
    }

    /**
     * Linear interpolation from base at min down to base - bound at max, never below base - bound;
     * for example, getScore(90, 10, 80, 30, 130) = 85.
     */
    private static double getScore(int base, int bound, double value, long min, long max) {
        double score = base - bound * (value - min) / (max - min);
        return Math.max(base - bound, score);
    }

    /**
     * 按类型加权，越新的数据权重越大
     */
    private static double getWeightByType(String type, long now, long last) {
        // Newer reports weigh far more: a report 100 ms old weighs 10 and one 1000 ms old weighs
        // 1, and anything 10 ms old or less, or time-stamped in the future, is capped at 100. A
        // TCP report 100 ms old weighs 17.5; a ping the same age weighs 6.4.
        double weight = 1000.0 / Math.max(now - last, 10);
        switch (type) {
            case "tcp":
                return weight * 1.75;
            case "ping":
                return weight * 0.64;
            case "http":
                return weight;
            default:
                return weight;
        }
    }

    /**
     * Used only for non-HTTP verdicts in evaluateNetDelay; HTTP is judged by its score instead.
     */
    private static long getMaxRtt(String type) {
        switch (type) {
            case "ping":
                return 200;
            case "tcp":
            case "http":
            default:
                return 1000;
        }
    }

    private static int evaluateNetDelay(RttReport rttReport) {
        if (rttReport == null || rttReport.rtt < 0.0001) {
            return NetQualityType.UNKNOWN;
        }

        long maxRtt = getMaxRtt(rttReport.type);
        // HTTP is GOOD when its size-banded score is at least 30, so an HTTP report over 200 KB
        // (score -1) is BAD; ping is GOOD up to 200 ms and any other type up to 1000 ms.
        boolean delayOk = rttReport.type.equals("http") ? scoreForHttp(((HttpRttReport) rttReport)) >= 30 : rttReport.rtt <= maxRtt;
        return delayOk ? NetQualityType.GOOD : NetQualityType.BAD;
    }

    /**
     * 以5s为一个采样周期，权重按0.6的幂次递减，超过15s的权重为0
     */
    private static double getWeightByAge(long now, long age) {
        // The second argument is a report time stamp, and it is reused to hold the age. For
        // example, an age of 7000 ms falls in the second 5 s slot and weighs 0.6, an age of 12000
        // ms weighs 0.36, and anything past 15000 ms weighs 0.
        age = now - age;
        double weight = 0;
        for (int i = 1; i <= 3; i++) {
            if (age <= i * 5000) {
                weight = Math.pow(0.6, i - 1);
                break;
            }
        }
        return weight;
    }

    public static NetQualityReport evaluateNetQuality(long now, LinkedList<RttReport> rttReports) {

        // Without init the context is null and the connectivity check is skipped, so
        // maybeNetOffline stays false.
        Context context = IkNetQualityEvaluator.getInstance().getContext();
        boolean maybeNetOffline = false;
        if (context != null && !CommonUtils.maybeConnectInternet(context)) {
            maybeNetOffline = true;
        }

        // A null list skips scoring entirely; an empty list falls through and leaves every score
        // unset.
        if (rttReports == null) {
            return maybeNetOffline ? new NetQualityReport(NetQualityType.OFFLINE) : new NetQualityReport(NetQualityType.UNKNOWN);
        }

        NetQualityReport qualityReport = new NetQualityReport(NetQualityType.UNKNOWN);
        // ---------- 分数评估 ----------
        double delayScore = 0; // 延时分数
        double delayRttSizeOfScore = 0; // 参与评分的权重之和

        // ---------- 稳定性评估 ----------
        double stabilityWeight = 0; // 稳定性
        int stabilityRttSizeOfScore = 0; // 参与评分的期数
        RttReport lastRecord = null;

        boolean hasDelayEvaluation = false;

        // Starts at the tail, the newest report, so the break below can end the walk at the first
        // report older than 15 s.
        ListIterator<RttReport> listIterator = rttReports.listIterator(rttReports.size());
        while (listIterator.hasPrevious()) {
            RttReport rttReport = listIterator.previous();

            if (rttReport == null) {
                continue;
            }

            long diffTime = now - rttReport.time;
            // Delay uses only the last 5 s. A report in that window with rtt of zero or less is
            // skipped for stability as well, while reports 5-15 s old reach only the stability
            // part.
            if (diffTime <= 5000) {
                if (rttReport.rtt <= 0) {
                    continue;
                }

                // 统计延迟分数
                int score = scoreOfRecord(rttReport);
                if (score != -1) {
                    hasDelayEvaluation = true;
                    double weight = getWeightByType(rttReport.type, now, rttReport.time);
                    delayScore += score * weight;
                    delayRttSizeOfScore += weight;
                }
            }

            if (diffTime > 15000) {
                break;
            }

            // 区分网络评分
            if (rttReport.delayEvaluation == NetQualityType.UNKNOWN) {
                rttReport.delayEvaluation = evaluateNetDelay(rttReport);
            }

            // 统计稳定性分数
            if (rttReport.delayEvaluation != NetQualityType.UNKNOWN) {
                stabilityRttSizeOfScore++;
                // lastRecord moves only when the verdict changes, so stabilityWeight adds one age
                // weight per change between runs of GOOD and BAD, not per report.
                if (lastRecord == null) {
                    lastRecord = rttReport;
                } else if (lastRecord.delayEvaluation != rttReport.delayEvaluation) {
                    stabilityWeight += getWeightByAge(now, rttReport.time);
                    lastRecord = rttReport;
                }
            }
        }

        // ---------- 评分进入最终评估 ----------
        // 若评分依据有效
        if (hasDelayEvaluation) {
            // 当前最终评估的延时评分(0-100)
            qualityReport.delayScore = (int) (delayScore / delayRttSizeOfScore);
            // The threshold works out to 50: an average of 94 is GOOD, 49 is BAD.
            qualityReport.delayEvaluation = qualityReport.delayScore >= (100 * NetQualityType.GOOD / 2) ? NetQualityType.GOOD : NetQualityType.BAD;
        }

        // 若参与评估的数据不少于三次，则可信，方便判断是否为网络GOOD
        if (stabilityRttSizeOfScore >= 3) {
            // Changes are divided by the number of gaps between classified reports. For example,
            // GOOD at 1 s and 2 s, then BAD at 6 s and 8 s, gives one change weighted 0.6 over 3
            // gaps: 100 - (int) 20 = 80, so GOOD.
            qualityReport.stabilityScore = 100 - (int) (stabilityWeight * 100 / (stabilityRttSizeOfScore - 1));
            qualityReport.stabilityEvaluation = qualityReport.stabilityScore >= 33 ? NetQualityType.GOOD : NetQualityType.BAD;
        } else if (stabilityRttSizeOfScore >= 2 && stabilityWeight == 0) { // 两次数据评估结果相同，则可信，方便判断是否为网络GOOD
            qualityReport.stabilityScore = 90;
            qualityReport.stabilityEvaluation = NetQualityType.GOOD;
        }

        // ---------- 网络质量开始以上面分值进行参考定性 ----------
        if (maybeNetOffline && !checkRttReport(now, rttReports, 15000)) {
            qualityReport.netQuality = NetQualityType.OFFLINE;
        } else if (qualityReport.delayEvaluation == NetQualityType.BAD) {
            qualityReport.netQuality = NetQualityType.BAD;
        } else if (qualityReport.delayEvaluation == NetQualityType.GOOD && qualityReport.stabilityEvaluation == NetQualityType.GOOD) {
            qualityReport.netQuality = NetQualityType.GOOD;
        } else if (qualityReport.delayEvaluation == NetQualityType.GOOD && qualityReport.stabilityEvaluation == NetQualityType.BAD) {
            // If delay was never scored, or delay is GOOD but stability was never set, none of the
            // branches applies and netQuality keeps the value it had when the report was created.
            qualityReport.netQuality = NetQualityType.DEFECTIVE;
        }
        return qualityReport;
    }

    public static int calculateNetDelayScore(long now, LinkedList<RttReport> rttReports) {
        // Unlike evaluateNetQuality, this method and the two below return -1 at once when there
        // are no reports.
        if (rttReports == null || rttReports.size() == 0) {
            return -1;
        }

        boolean effective = false;
        double score = 0.0;
        double weight = 0;
        ListIterator<RttReport> listIterator = rttReports.listIterator(rttReports.size());
        while (listIterator.hasPrevious()) {
            RttReport report = listIterator.previous();

            if (report == null) {
                continue;
            }

            long diffTime = now - report.time;
            // Stops at the first report older than 5 s, which relies on the oldest-to-newest order
            // kept by addToList.
            if (diffTime > 5000) {
                break;
            }

            int scoreOfRecord = scoreOfRecord(report);
            if (scoreOfRecord == -1) {
                continue;
            }

            double factor = getWeightByType(report.type, now, report.time);
            effective = true;
            score += scoreOfRecord * factor;
            weight += factor;
        }

        // -1 when no report in the window could be scored. For example, TCP 95 weighted 17.5 and
        // ping 85 weighted 0.64 give (1662.5 + 54.4) / 18.14, cast to 94.
        return effective ? (int) (score / weight) : -1;
    }

    public static int calculateNetStabilityScore(long now, LinkedList<RttReport> rttReports) {
        if (rttReports == null || rttReports.size() == 0) {
            return -1;
        }

        int stabilityScoreCount = 0;
        double stabilityUnits = 0;

        RttReport preKeyRttReport = null;

        ListIterator<RttReport> listIterator = rttReports.listIterator(rttReports.size());
        while (listIterator.hasPrevious()) {
            RttReport report = listIterator.previous();

            if (report == null) {
                continue;
            }

            long diffTime = now - report.time;
            if (diffTime > 15000) {
                break;
            }

            // 区分好坏网络进行评分
            if (report.delayEvaluation == NetQualityType.UNKNOWN) {
                report.delayEvaluation = evaluateNetDelay(report);
            }

            if (report.delayEvaluation == NetQualityType.UNKNOWN) {
                continue;
            }

            // 统计参与稳定性评估分数的期数，单位:期
            stabilityScoreCount++;
            // Same change counting as in evaluateNetQuality: the reference report moves only when
            // the verdict changes, so the first report of each new run is the one weighted.
            if (preKeyRttReport != null && preKeyRttReport.delayEvaluation != report.delayEvaluation) {
                // 累计按时间衰减的权重
                stabilityUnits += getWeightByAge(now, report.time);
                preKeyRttReport = report;
            } else if (preKeyRttReport == null) {
                preKeyRttReport = report;
            }
        }

        int netStabilityScore = -1;
        // Fewer than two classified reports, or two with a change between them, leave the score at
        // -1.
        if (stabilityScoreCount >= 3) {
            netStabilityScore = 100 - (int) (stabilityUnits * 100 / (stabilityScoreCount - 1));
        } else if (stabilityScoreCount >= 2 && stabilityUnits == 0) { //两次评估处于同一段内
            netStabilityScore = 90;
        }

        return netStabilityScore;
    }

    public static int calculateLocalCongestionScore(long now, LinkedList<HttpRttReport> rttReports) {
        if (rttReports == null || rttReports.size() == 0) {
            return -1;
        }

        boolean effective = false;
        double score = 0.0;
        double weight = 0;
        ListIterator<HttpRttReport> listIterator = rttReports.listIterator(rttReports.size());
        while (listIterator.hasPrevious()) {
            HttpRttReport report = listIterator.previous();

            if (report == null) {
                continue;
            }

            long diffTime = now - report.time;
            if (diffTime > 5000) {
                break;
            }

            // Weights come from getWeightByType, and every report here is HTTP, so no type factor
            // is applied.
            int scoreForLocalCongestion = scoreForLocalCongestion(report.waitTime);
            if (scoreForLocalCongestion == -1) {
                continue;
            }

            double factor = getWeightByType(report.type, now, report.time);
            effective = true;
            score += scoreForLocalCongestion * factor;
            weight += factor;
        }

        return effective ? (int) (score / weight) : -1;
    }

    /**
     * Reports whether any report within duration ms has an rtt in a plausible range. It answers
     * from the newest valid report and returns false at the first report past the window.
     */
    private static boolean checkRttReport(long now, LinkedList<RttReport> rttReports, long duration) {
        if (rttReports == null || rttReports.size() == 0) {
            return false;
        }

        ListIterator<RttReport> listIterator = rttReports.listIterator(rttReports.size());
        while (listIterator.hasPrevious()) {
            RttReport report = listIterator.previous();
            if (report == null) {
                continue;
            }
            long diffTime = now - report.time;
            if (diffTime > duration) {
                return false;
            }
            // The upper limit of 10000 ms matches the last band in scoreForHttpWithLimitedSize, so
            // round trips at or above it do not count as signs of a live network.
            if (0.0001 < report.rtt && report.rtt < 10_000) {
                return true;
            }
        }

        return false;
    }
}
