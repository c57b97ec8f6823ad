/*
 * Turns connection, push and protocol events into quality reports, building one track entity per
 * event and sending it through Trackers under the "quality" category. Connection callbacks, events
 * routed through onUserEvent, and push callbacks registered in the constructor each fill an entity
 * with host, port, cost, cause and the device network state. Several reports first feed a timing
 * sample to IkNetQualityEvaluator and only then read its delay, stability and congestion scores,
 * so those scores include the sample just taken. State links the calls: onExceptionCaught stores
 * the cause that the next onChannelInActive reports, and a static cause hash lets a run of
 * identical connect failures be reported once until a connect succeeds.
 */
package com.wellara.conn.adapter.track;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.wellara.conn.adapter.location.LocationInfo;
import com.wellara.conn.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.conn.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.conn.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.conn.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.conn.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.conn.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.conn.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.conn.adapter.track.entity.TrackPushLinkAck;
import com.wellara.conn.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.conn.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.codec.DecryptBody;
import com.wellara.conn.core.codec.UnzipBody;
import com.wellara.conn.core.handler.handshake.HandshakeResultEvent;
import com.wellara.conn.core.handler.heartbeat.HeartbeatEvent;
import com.wellara.conn.core.handler.login.LoginResultEvent;
import com.wellara.conn.core.time.TimeoutEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.conn.push.Push;
import com.wellara.conn.subscribe.Subscriber;
import com.wellara.conn.subscribe.event.HttpBackMsgCountEvent;
import com.wellara.conn.subscribe.event.SubscribeResultEvent;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.iknetevaluator.model.NetQualityReport;
import com.quavatro.iknetevaluator.model.TcpRttReport;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.List;

import xin.banana.base.Optional;

public class TrackCa implements ConnStateObserver {
    /**
     * Values written to each entity's stat field; every timeout report uses FAILURE.
     */
    public static final String SUCCESS = "0";
    public static final String FAILURE = "1";

    /**
     * Most recent exception from onExceptionCaught, read and cleared by onChannelInActive;
     * volatile, so a write in one callback is visible to a read on another thread.
     */
    private volatile Throwable lastCause;

    /**
     * Static and public, so it is shared by all instances and assigned outside this class; while
     * it is null, the sampled RTT reports leave their location fields unset.
     */
    public static LocationInfo mLocationInfo;

    /**
     * Each push callback joins its task ids with commas, so ["a","b"] becomes "a,b" and an empty
     * list becomes an empty string.
     */
    public TrackCa() {
        Push.getInstance().setOnPushAckStatusChangedListener(new Push.OnPushAckStatusChangedListener() {
            @Override
            public void onPushArrive(long uid, List<String> taskId) {
                TrackPushLinkArrive push = new TrackPushLinkArrive();
                push.uid = String.valueOf(uid);
                push.taskid = TextUtils.join(",", taskId);
                Trackers.getInstance().sendTrackData(push, "push_link_arrive", "quality", false);
            }

            @Override
            public void onSendSynResult(long uid, List<String> taskId,
                                        int stat, Throwable cause) {
                TrackPushLinkSyn push = new TrackPushLinkSyn();
                push.uid = String.valueOf(uid);
                push.taskid = TextUtils.join(",", taskId);
                push.stat = String.valueOf(stat);
                // A null cause is sent as "unknown" by getCause rather than failing.
                push.cause = TrackCa.getCause(cause);
                Trackers.getInstance().sendTrackData(push, "push_link_syn", "quality", false);
            }

            @Override
            public void onRevAckResult(long uid, List<String> taskId) {
                TrackPushLinkAck push = new TrackPushLinkAck();
                push.uid = String.valueOf(uid);
                push.taskid = TextUtils.join(",", taskId);
                Trackers.getInstance().sendTrackData(push, "push_link_ack", "quality", false);
            }
        });
    }

    @Override
    public void onConnectSuccess(ConnSocketAddress connectAddr,
                                 long costInMs) {
        // Host and port come from the address just connected rather than from getConnectedAddress.
        TrackLinkCaConnect track = new TrackLinkCaConnect();
        track.stat = SUCCESS;
        track.host = connectAddr.ip;
        track.port = str(connectAddr.port);
        track.cost = str(costInMs);
        track.cause = "";
        // Resetting the stored hash means a connect failure after this success is reported even
        // when its cause matches the failure suppressed before it.
        lastCauseId = 0;
        track.conn_state = getConnStat();
        // The connect time is fed as an RTT sample before the report is read, so the scores below
        // already include this connect.
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(costInMs));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_connect", "quality", false);
    }

    /**
     * Compares the cause string's hash with the last reported one: two failures in a row with
     * cause "java.net.ConnectException-refused" give true then false, while a success between them
     * resets lastCauseId to 0 and the second is reported too. cause is never null here because
     * getCause always returns a string.
     */
    static boolean shouldTrackConnectFailed(String cause) {
        int hash = cause.hashCode();
        if (hash == lastCauseId) {
            return false;
        }

        lastCauseId = hash;

        return true;
    }

    /**
     * Static, so the suppression state is shared by every TrackCa instance, not kept per object.
     */
    private volatile static int lastCauseId;

    /**
     * Invalid-address and no-network failures return before anything is built, so they neither
     * send a report nor change lastCauseId.
     */
    @Override
    public void onConnectFailed(Throwable cause, long costInMs) {
        //地址无效不统计
        if (cause instanceof InkeConnException.InvalidConnAddressException) {
            return;
        }

        //断网不统计
        if (cause instanceof InkeConnException.NoNetWorkException) {
            return;
        }

        TrackLinkCaConnect track = new TrackLinkCaConnect();
        track.stat = FAILURE;
        // Failures send empty host and port instead of reading them from getConnectedAddress.
        track.host = "";
        track.port = "";
        track.cost = str(costInMs);
        track.cause = getCause(cause);
        track.conn_state = getConnStat();
        // Unlike a success, a failure adds no RTT sample; it only reads the evaluator's current
        // scores.
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        //同一原因连续失败只上报一次
        if (shouldTrackConnectFailed(track.cause)) {
            // Reached only when shouldTrackConnectFailed has just stored a new hash; the entity
            // and scores above are built even when the send is skipped.
            Trackers.getInstance().sendTrackData(track, "link_ca_connect", "quality", false);
        }
    }

    /**
     * Branches are tried in order by event type; an event that matches none of them is ignored,
     * and decrypt and unzip failures both end in the same parse-fail report.
     */
    @Override
    public void onUserEvent(Object evt) {
        //UA 握手
        if (evt instanceof HandshakeResultEvent) {
            HandshakeResultEvent e = (HandshakeResultEvent) evt;
            trackHandshake(e);
        }
        //UA 登陆
        else if (evt instanceof LoginResultEvent) {
            LoginResultEvent e = (LoginResultEvent) evt;
            trackUaLogin(e);
        }
        //数据包解析失败
        else if (evt instanceof DecryptBody.DecryptFailEvent) {
            DecryptBody.DecryptFailEvent e = (DecryptBody.DecryptFailEvent) evt;
            trackMsgParseFail(e.msg, e.cause);
        }
        //数据解压失败
        else if (evt instanceof UnzipBody.UnzipFailedEvent) {
            UnzipBody.UnzipFailedEvent e = (UnzipBody.UnzipFailedEvent) evt;
            trackMsgParseFail(e.msg, e.cause);
        }
        //超时，主要可以统计到握手(0)、登陆(1)、订阅(2)超时
        else if (evt instanceof TimeoutEvent) {
            // Only the three stage codes are tracked; any other timeout code is silently ignored.
            int code = ((TimeoutEvent) evt).code;
            if (code == TimeoutEvent.HANDSHAKE_TIMEOUT) {
                trackHandshakeTimeout();
            } else if (code == TimeoutEvent.LOGIN_TIMEOUT) {
                trackUaLoginTimeout();
            } else if (code == TimeoutEvent.SUBSCRIBE_TIMEOUT) {
                trackSubscribeTimeout();
            }
        }
        //订阅响应
        else if (evt instanceof SubscribeResultEvent) {
            SubscribeResultEvent e = (SubscribeResultEvent) evt;
            trackSubscribe(e);
        }
        //心跳
        else if (evt instanceof HeartbeatEvent) {
            HeartbeatEvent e = (HeartbeatEvent) evt;
            // Every heartbeat feeds its RTT to the evaluator, whether or not a report is sent
            // afterwards.
            net(e);
            {
                double variate = Math.random();
                // Math.random() lies in [0, 1), so this test passes for slightly more than 1 in
                // 100 heartbeats, and only those send an RTT report.
                if (variate <= 0.01) {
                    TrackLinkCaConnRtt track = new TrackLinkCaConnRtt();
                    track.rtt = String.valueOf(e.rtt);
                    //IP 追踪
                    if (TrackCa.mLocationInfo != null) {
                        track.coutry = TrackCa.mLocationInfo.coutry;
                        track.provience = TrackCa.mLocationInfo.provience;
                        track.city = TrackCa.mLocationInfo.city;
                    }
                    // Read after net(e), so these scores already include this heartbeat's RTT.
                    NetQualityReport report = IkNetQualityEvaluator.getInstance().getNetQuality();
                    track.net_status = report.getNetQualityString();
                    track.net_score = String.valueOf(report.delayScore);
                    track.stability_score = String.valueOf(report.stabilityScore);
                    track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
                    Trackers.getInstance().sendTrackData(track, "link_ca_conn_rtt", "quality", false);
                }
            }
        }
        // http 备份
        else if (evt instanceof HttpBackMsgCountEvent) {
            HttpBackMsgCountEvent e = (HttpBackMsgCountEvent) evt;
            TrackLinkCaBackup track = new TrackLinkCaBackup();
            track.cost = String.valueOf(e.cost);
            // A success is recorded as the string "200"; a failure puts errorMsg into the same
            // field.
            track.code = e.success ? "200" : e.errorMsg;
            track.conn_state = getConnStat();
            track.msg_count = String.valueOf(e.msgCount);
            Trackers.getInstance().sendTrackData(track, "link_ca_backup", "quality", false);
        }
    }

    /**
     * Returns "1" only when Android reports an active network that is connected, else "0",
     * including when there is no active network; this describes the device network, not the long
     * connection.
     */
    private static String getConnStat() {
        Context context = InKeConnFacade.getContext();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getActiveNetworkInfo();
        return (network != null && network.isConnected()) ? "1" : "0";
    }

    /**
     * Sends a fixed cost of "10000" and cause "timeout"; unlike the handshake and login timeouts,
     * it adds no RTT sample and sends no scores.
     */
    private void trackSubscribeTimeout() {
        ConnSocketAddress socketAddr = getConnectedAddress();
        TrackLinkCaSubscribe track = new TrackLinkCaSubscribe();
        track.stat = FAILURE;
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat();
        Trackers.getInstance().sendTrackData(track, "link_ca_subscribe", "quality", false);
    }

    /**
     * Both branches send the same fields and differ only in entity type and event name, chosen by
     * whether the action equals ACTION_UN_SUBSCRIBE.
     */
    private void trackSubscribe(SubscribeResultEvent e) {
        ConnSocketAddress socketAddr = getConnectedAddress();
        // Subscribe and resubscribe (after a reconnect) are reported as subscribes.
        if (!Subscriber.ACTION_UN_SUBSCRIBE.equals(e.action)) {
            TrackLinkCaSubscribe track = new TrackLinkCaSubscribe();
            track.stat = e.success ? SUCCESS : FAILURE;
            track.host = socketAddr.ip;
            track.port = str(socketAddr.port);
            track.cost = str(e.cost);
            track.cause = getCause(e.resCode);
            track.conn_state = getConnStat();
            Trackers.getInstance().sendTrackData(track, "link_ca_subscribe", "quality", false);
        } else {
            TrackLinkCaUnsubscribe track = new TrackLinkCaUnsubscribe();
            track.stat = e.success ? SUCCESS : FAILURE;
            track.host = socketAddr.ip;
            track.port = str(socketAddr.port);
            track.cost = str(e.cost);
            track.cause = getCause(e.resCode);
            track.conn_state = getConnStat();
            Trackers.getInstance().sendTrackData(track, "link_ca_unsubscribe", "quality", false);
        }
    }

    /**
     * The handshake cost is fed as an RTT sample before the scores are read, so the report's
     * scores include this handshake.
     */
    private void trackHandshake(HandshakeResultEvent e) {
        TrackLinkCaHandshake track = new TrackLinkCaHandshake();
        track.stat = e.success ? SUCCESS : FAILURE;
        ConnSocketAddress socketAddr = getConnectedAddress();
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        track.cost = str(e.cost);
        track.cause = getCause(e.resCode);
        track.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(e.cost));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_handshake", "quality", false);
    }

    /**
     * Called for every heartbeat by onUserEvent, before the sampled RTT report reads the scores.
     */
    private void net(HeartbeatEvent e) {
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(e.rtt));
    }

    /**
     * Mirrors trackHandshake with a fixed cost of "10000" and cause "timeout", and feeds a 10000.0
     * sample to the evaluator as if the handshake had taken that long.
     */
    private void trackHandshakeTimeout() {
        TrackLinkCaHandshake track = new TrackLinkCaHandshake();
        track.stat = FAILURE;
        ConnSocketAddress socketAddr = getConnectedAddress();
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_handshake", "quality", false);
    }

    /**
     * Uses the address of the launcher's current connection; with no connection it falls back to
     * an address with an empty ip and port 0, which callers then report as host "" and port "0".
     */
    private static ConnSocketAddress getConnectedAddress() {
        return Optional.ofNullable(
                InKeConnFacade.getInstance().getLauncher().getConn())
                .map(Connection::getConnectedAddr)
                .orElseGet(() -> new  ConnSocketAddress("", 0));
    }

    /**
     * Like connect and handshake, the login cost becomes an RTT sample before the scores are read.
     */
    private void trackUaLogin(LoginResultEvent e) {
        TrackLinkCaLogin track = new TrackLinkCaLogin();
        track.stat = e.success ? SUCCESS : FAILURE;
        ConnSocketAddress socketAddr = getConnectedAddress();
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        track.cost = str(e.cost);
        track.cause = getCause(e.resCode);
        track.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(e.cost));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_login", "quality", false);
    }

    /**
     * Uses the same fixed "10000" cost, "timeout" cause and 10000.0 sample as
     * trackHandshakeTimeout, but sends under the login event name.
     */
    private void trackUaLoginTimeout() {
        TrackLinkCaLogin track = new TrackLinkCaLogin();
        track.stat = FAILURE;
        ConnSocketAddress socketAddr = getConnectedAddress();
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        track.cost = "10000";
        track.cause = "timeout";
        track.conn_state = getConnStat();
        IkNetQualityEvaluator.getInstance().updateRttReport(new TcpRttReport(10000.0));
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_login", "quality", false);
    }

    /**
     * Reports the failed message's header fields as decimal strings along with the failure cause;
     * the body itself is not included.
     */
    private void trackMsgParseFail(InkeProtocol msg, Throwable cause) {
        TrackLinkCaParseFail track = new TrackLinkCaParseFail();
        ConnSocketAddress socketAddr = getConnectedAddress();
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        track.cmd = str(msg.cmd.intValue());
        track.seq = str(msg.seq.intValue());
        track.version = str(msg.version.intValue());
        track.rescode = str(msg.rescode.intValue());
        track.body_len = str(msg.bodyLength.intValue());
        track.cause = getCause(cause);
        track.conn_state = getConnStat();
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_parse_fail", "quality", false);
    }

    /**
     * Formats a throwable as its class name, a hyphen and its message, so an IOException with
     * message "reset" gives "java.io.IOException-reset". A null message yields "-null" through
     * string concatenation, and a null throwable yields "unknown".
     */
    public static String getCause(Throwable cause) {
        return cause == null
                ? "unknown"
                : cause.getClass().getName() + "-" + cause.getMessage();
    }

    /**
     * Formats the result code as lowercase hex with a 0x prefix, so 0 gives "0x0" and 499 gives
     * "0x1f3".
     */
    public static String getCause(UInt16 resCode) {
        return "0x" + Integer.toHexString(resCode.intValue());
    }

    /**
     * The str overloads only turn numbers into strings, because every entity field here is filled
     * with a string.
     */
    public static String str(long val) {
        return String.valueOf(val);
    }

    public static String str(int val) {
        return String.valueOf(val);
    }

    @Override
    public void onExceptionCaught(Throwable e) {
        // Only the latest exception is kept; onChannelInActive reports it as the break cause and
        // then clears it, so a later break with no new exception reports an unknown cause.
        lastCause = e;
    }

    /**
     * Reports a connection break using the address the launcher's connection still holds, or an
     * empty host and port 0 when there is none, together with the cause last stored by
     * onExceptionCaught.
     */
    @Override
    public void onChannelInActive() {
        //上报断开原因
        ConnSocketAddress socketAddr = getConnectedAddress();
        TrackLinkCaConnBreak track = new TrackLinkCaConnBreak();
        track.host = socketAddr.ip;
        track.port = str(socketAddr.port);
        // Fixed link label for breaks reported by this observer.
        track.conn = "ca";
        track.cause = getCause(lastCause);
        lastCause = null;
        track.conn_state = getConnStat();
        NetQualityReport qualityReport = IkNetQualityEvaluator.getInstance().getNetQuality();
        track.net_status = qualityReport.getNetQualityString();
        track.net_score = String.valueOf(qualityReport.delayScore);
        track.stability_score = String.valueOf(qualityReport.stabilityScore);
        track.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        Trackers.getInstance().sendTrackData(track, "link_ca_conn_break", "quality", false);
    }
}
