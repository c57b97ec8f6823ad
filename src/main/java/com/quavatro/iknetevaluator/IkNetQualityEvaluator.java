/*
 * Collects round-trip reports from the host app into capped per-type queues plus one combined
 * queue, and answers quality and score queries by passing copies of those queues to ScoreUtils.
 * updateRttReport checks each report and files it. The getters compute on demand and reuse any
 * result younger than 500 ms. The single instance also holds the debug flag read by LogUtils and
 * the optional Context that ScoreUtils uses to ask the system about connectivity. Report objects
 * are shared between the queues and the copies, and the scorer writes its delay verdict back into
 * them, so each verdict is worked out once and then reused.
 */
package com.quavatro.iknetevaluator;

import android.content.Context;

import com.quavatro.iknetevaluator.constaints.NetQualityType;
import com.quavatro.iknetevaluator.model.HttpRttReport;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.PingRttReport;
import com.quavatro.iknetevaluator.model.RttReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.iknetevaluator.utils.CommonUtils;
import com.quavatro.iknetevaluator.utils.LogUtils;
import com.quavatro.iknetevaluator.utils.ScoreUtils;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 需要在使用前进行init，但不强制，指定context，用于自动获取是否有网络联接
 */
public class IkNetQualityEvaluator {

    public static final String TAG = IkNetQualityEvaluator.class.getSimpleName();

    /**
     * Caps each per-type queue; the combined queue is capped at three times this, 150, so it can
     * hold a full window of each of the three types.
     */
    private static final int MAX_COUNT = 50;

    /**
     * Created eagerly so getInstance never returns null; LogUtils and ScoreUtils reach the debug
     * flag and Context through it.
     */
    private static IkNetQualityEvaluator sInstance = new IkNetQualityEvaluator();

    private Context mContext;

    private boolean isDebug = false;

    /**
     * Each queue is ordered oldest to newest, because addToList appends at the tail and evicts
     * from the head; the scorers rely on this when they walk backwards and stop at the first
     * report that is too old.
     */
    private final ConcurrentLinkedQueue<HttpRttReport> httpRttReports = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<TcpRttReport> tcpRttReports = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<PingRttReport> pingRttReports = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<RttReport> allRttReports = new ConcurrentLinkedQueue<>();

    /**
     * Each cached value is paired with the time it was computed; the time starts at 0, so the
     * first call always computes.
     */
    private volatile NetQualityReport qualityReport;
    private volatile long qualityReportRecordTime;

    private volatile int delayScore;
    private volatile long delayScoreRecordTime;

    private volatile int congestionScore;
    private volatile long congestionScoreRecordTime;

    private volatile int stabilityScore;
    private volatile long stabilityScoreRecordTime;

    private IkNetQualityEvaluator() {
    }

    public static IkNetQualityEvaluator getInstance() {
        return sInstance;
    }

    /**
     * Optional: without it getContext returns null, the connectivity check in evaluateNetQuality
     * is skipped, and OFFLINE is never reported.
     */
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null.");
        }
        this.mContext = context;
    }

    /**
     * Logs only in debug mode and still returns null when init was not called; callers must handle
     * null.
     */
    public Context getContext() {
        if (mContext == null) {
            LogUtils.e("need init first to use this lib.");
        }
        return mContext;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void updateRttReport(RttReport rttReport) {
        if (rttReport == null) {
            LogUtils.w("rttReport can not be null.");
            return;
        }

        // Drops zero, negative and near-zero round trips before they reach any queue.
        if (rttReport.rtt < 0.0001) {
            LogUtils.w("rtt is close to or below zero ms, just drop it as invalid data.");
            return;
        }

        if (rttReport instanceof HttpRttReport) {
            HttpRttReport httpRttReport = (HttpRttReport) rttReport;
            // Only the size is checked here; an HTTP report above 200 KB is still stored, but
            // scoreForHttp returns -1 for it, so it adds nothing to the delay score and is judged
            // BAD for stability.
            if (httpRttReport.sizeInKB <= 0) {
                LogUtils.w("sizeInKB is below zero, just drop it as invalid data.");
                return;
            }
        }

        // 添加
        addRttReport(rttReport);

        // unit: ms
        if (rttReport instanceof HttpRttReport) {
            HttpRttReport httpRttReport = (HttpRttReport) rttReport;
            LogUtils.d(String.format(Locale.US, "add %s report, rtt: %.3fms  size: %.2fkb, waitTime: %.3fms", rttReport.type, rttReport.rtt, httpRttReport.sizeInKB, httpRttReport.waitTime));
        } else {
            LogUtils.d(String.format(Locale.US, "add %s report, rtt: %.3fms", rttReport.type, rttReport.rtt));
        }
    }

    public String getNetQualityString() {
        return NetQualityType.getQualityTypeString(getNetQuality().netQuality);
    }

    /**
     * 获取当前网络质量分，分为好坏中等、网络异常、连接失败
     */
    public NetQualityReport getNetQuality() {
        long now = System.currentTimeMillis();
        // For example, calls at t=1000 and t=1400 share one result, and a call at t=1500 computes
        // a new one.
        if (now - qualityReportRecordTime < 500) {
            LogUtils.d("use last result.");
            return qualityReport;
        }
        qualityReport = ScoreUtils.evaluateNetQuality(now, getRttReports());
        qualityReportRecordTime = now;
        return qualityReport;
    }

    /**
     * 获取延时分数，网络连接失败的分数为-1，分数区间为[0, 100],分值越大延时越小
     */
    public int getNetDelayScore() {
        long now = System.currentTimeMillis();
        if (now - delayScoreRecordTime < 500) {
            LogUtils.d("use last score.");
            return delayScore;
        }
        // A full quality evaluation in the last 500 ms already holds a delay score, so that one is
        // returned instead of computing again.
        if (now - qualityReportRecordTime < 500) {
            LogUtils.d("use last score.");
            return qualityReport.delayScore;
        }
        delayScore = ScoreUtils.calculateNetDelayScore(now, getRttReports());
        delayScoreRecordTime = now;
        return delayScore;
    }

    /**
     * 获取网络拥塞（这里的拥塞是指网络传输中发生延迟是因为网络设备的冗余设计导致，比如wifi局域网未饱和，文件大小为1M，一般下载时间在2s内，但是实际2s后仍在传输中）分数，分数区间为[0, 100],分值越大表明拥塞质量越高
     */
    public int getLocalCongestionScore() {
        long now = System.currentTimeMillis();
        if (now - congestionScoreRecordTime < 500) {
            LogUtils.d("use last score.");
            return congestionScore;
        }
        // Uses only the HTTP queue, because the congestion score is based on waitTime, which only
        // HTTP reports carry.
        congestionScore = ScoreUtils.calculateLocalCongestionScore(now, getHttpRttReports());
        congestionScoreRecordTime = now;
        return congestionScore;
    }

    /**
     * 获取网络稳定性得分，网络连接失败的分数为-1，分数区间为[0, 100],分值越大表明稳定性越好
     */
    public int getNetStabilityScore() {
        long now = System.currentTimeMillis();
        if (now - stabilityScoreRecordTime < 500) {
            LogUtils.d("use last score.");
            return stabilityScore;
        }
        if (now - qualityReportRecordTime < 500) {
            LogUtils.d("use last score.");
            return qualityReport.stabilityScore;
        }
        stabilityScore = ScoreUtils.calculateNetStabilityScore(now, getRttReports());
        stabilityScoreRecordTime = now;
        return stabilityScore;
    }

    public LinkedList<RttReport> getRttReports() {
        // Returns a new list, so the scorer's iteration does not see later adds, but the report
        // objects in it are the same ones held in the queues.
        return new LinkedList<>(allRttReports);
    }

    public LinkedList<HttpRttReport> getHttpRttReports() {
        return new LinkedList<>(httpRttReports);
    }

    public LinkedList<TcpRttReport> getTcpRttReports() {
        return new LinkedList<>(tcpRttReports);
    }

    public LinkedList<PingRttReport> getPingRttReports() {
        return new LinkedList<>(pingRttReports);
    }

    private void addRttReport(RttReport rttReport) {
        if (rttReport instanceof TcpRttReport) {
            CommonUtils.addToList(((TcpRttReport) rttReport), tcpRttReports, MAX_COUNT);
        } else if (rttReport instanceof PingRttReport) {
            CommonUtils.addToList(((PingRttReport) rttReport), pingRttReports, MAX_COUNT);
        } else if (rttReport instanceof HttpRttReport) {
            CommonUtils.addToList(((HttpRttReport) rttReport), httpRttReports, MAX_COUNT);
        } else {
            // Any other RttReport subclass is ignored and does not reach the combined queue
            // either.
            return;
        }
        // Every stored report goes into its typed queue and the combined queue, so evictions from
        // the two happen independently.
        CommonUtils.addToList(rttReport, allRttReports, MAX_COUNT * 3);
    }
}
