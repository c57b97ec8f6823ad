/*
 * Static entry points the app uses to drive the long connection. init registers the
 * network-quality evaluator, builds InKeConnFacade with the apk session, an atom-info supplier, a
 * file logger and a TrackCa state observer, and then starts the periodic config refresh. The other
 * methods forward start/stop, atom refresh, message sending, observer registration, topic
 * subscription and history sync to the facade singleton. Empty topics are filtered here before
 * they reach the facade.
 */
package com.wellara.conn.adapter;

import android.app.Application;
import android.text.TextUtils;

import com.wellara.conn.adapter.config.ConnConfigRefreshExecutor;
import com.wellara.conn.adapter.config.ConnFileLog;
import com.wellara.conn.adapter.location.LocationInfo;
import com.wellara.conn.adapter.track.TrackCa;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.extend.send.Callback;
import com.wellara.conn.extend.send.Msg;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.cyvozo.atom.AtomManager;

import org.json.JSONObject;

public class ConnAdapter {

    public static void init(Application application, long apkSession, String refreshConfigUrl) {
        //先初始化网络 质量检测组件
        IkNetQualityEvaluator.getInstance().init(application);

        // The lambda is run each time atom info is requested, so it always reflects the current
        // AtomManager model. Here the long apkSession is wrapped as a UInt32.
        InKeConnFacade.getInstance().Builder().setApkSession(UInt32.of(apkSession)).setAtomInfoProvider(() -> {
            return AtomManager.getInstance().getAtomModel().toHttpParams().toJson();
        }).setLogDelegate(new ConnFileLog()).registerConnStateObserver(new TrackCa()).install(application);// 设置log 日志
        // Receives the raw long session because it goes into the refresh URL's query string.
        ConnConfigRefreshExecutor.getInstance().refreshConfig(application, refreshConfigUrl, apkSession);
    }

    /**
     * 设置 位置信息
     */
    public static void refreshLocationInfo(LocationInfo mLocationInfo) {
        // Static field, so the latest location replaces the previous one for every TrackCa user.
        TrackCa.mLocationInfo = mLocationInfo;
    }

    public static void start(long uid) {
        InKeConnFacade.getInstance().getLauncher().start(UInt64.of(uid));
    }

    public static void stop() {
        InKeConnFacade.getInstance().getLauncher().shutdown();
    }

    /**
     * 若原子中的某偏信息发生变化 则调用此方法 刷新一下原子信息给到 ca 之下
     */
    public static void refreshAtomInfo() {
        // getConn can return null, for example before start. In that case the refresh is simply
        // skipped.
        Connection conn = InKeConnFacade.getInstance().getLauncher().getConn();
        if (conn != null) {
            conn.refreshAtomInfo();
        }
    }

    //发送 COMMON 消息 默认带重试
    public static void sendMsg(JSONObject param, Callback callback) {
        // Example: a message that times out after 5 s is retried at most 3 times, at least 1 s
        // apart, and the callback receives the result.
        Msg msg = Msg.newMsg(Cmd.COMMON, param).setNeedRetry(true).setMaxRetryTimes(3).setTimeoutInSec(5).setMinRetryIntervalInSec(1).setCallback(callback).build();
        InKeConnFacade.getInstance().send(msg);
    }


    public static void registerMsgObserver(String subCmd, String tag, MsgObserver msgActionCallback) {
        InKeConnFacade.getInstance().registerMsgObserver(subCmd, tag, msgActionCallback);
    }


    public static void unRegisterMsgObserver(MsgObserver msgActionCallback) {
        InKeConnFacade.getInstance().unRegisterMsgObserver(msgActionCallback);
    }

    //订阅主题
    public static boolean subscribe(String subTopic) {
        // TextUtils.isEmpty covers both null and "", so such topics return false without calling
        // the facade.
        if (TextUtils.isEmpty(subTopic)) {
            return false;
        }
        return InKeConnFacade.getInstance().subscribe(subTopic);
    }

    //取消订阅主题
    public static void unsubscribe(String subTopic) {
        // Empty or null topics are ignored without any signal to the caller.
        if (TextUtils.isEmpty(subTopic)) {
            return;
        }
        InKeConnFacade.getInstance().unSubscribe(subTopic);
    }

    //加载历史消息
    public static void syncHistoryMsg(String topic) {
        InKeConnFacade.getInstance().syncHistoryMsg(topic);
    }

}
