/*
 * Implements the long-connection service by handing each call to the connection library's facade
 * or to ConnAdapter. Both init and setConnRefreshConfigData install the facade with a session
 * source, an atom-info provider, file logging, the TrackCa observer and the caller's state
 * observer or a logging default; they differ only in which executor takes over config refreshing.
 * Sending takes three paths: plain JSON goes to ConnAdapter.sendMsg, sendWithoutRetry builds a Msg
 * itself and sends it on the facade, and the entity overload serializes to JSON and sends through
 * whatever NewConnectionService IKFramework returns.
 */
package com.obronix.common.newconnection.impl;

import android.app.Application;
import android.util.Log;

import com.wellara.conn.adapter.ConnAdapter;
import com.wellara.conn.adapter.config.ConnConfigRefreshExecutor;
import com.wellara.conn.adapter.config.ConnFileLog;
import com.wellara.conn.adapter.track.TrackCa;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.constant.Cmd;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.extend.send.Callback;
import com.wellara.conn.extend.send.Msg;
import com.wellara.core.framework.IKFramework;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.cyvozo.atom.AtomManager;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.utils.GsonManager;
import com.obronix.common.newconnection.api.NewConnConfigRefreshExecutor;
import com.obronix.common.newconnection.api.NewConnectionService;
import com.obronix.common.newconnection.api.entity.ConnMessageEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewConnServiceImpl implements NewConnectionService {

    /**
     * Log tag used only by the debug output of the send methods.
     */
    private static final String TAG = "ContentValues";

    @Override
    public void startRefreshConfig() {
        NewConnConfigRefreshExecutor.getInstance().startRefreshConfig();
    }

    /**
     * Installs the facade just as init does, but passes source and configUrl to the
     * NewConnConfigRefreshExecutor singleton instead of starting ConnConfigRefreshExecutor's
     * refresh; startRefreshConfig above acts on that same singleton.
     */
    @Override
    public void setConnRefreshConfigData(Application application, long source, String configUrl, ConnStateObserver stateObserver) {
        // The provider lambda reads AtomManager's current atom model on each call rather than a
        // copy taken here; a null stateObserver is replaced by ConnStateObserverDefault, which
        // only logs each event, while TrackCa is registered in every case.
        InKeConnFacade.getInstance().Builder()
                .setApkSession(UInt32.of(source)) //ApkSession Source 标识，自定义
                .setAtomInfoProvider(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson())
                .setLogDelegate(new ConnFileLog())//设置日志代理
                .registerConnStateObserver(new TrackCa())
                .registerConnStateObserver(stateObserver == null ? new ConnStateObserverDefault() : stateObserver)//统计 Track, 以及其他注册星系状态类
                .install(application);

        //长连接 配置更新数据相应
        NewConnConfigRefreshExecutor.getInstance().setConnData(source, configUrl);
    }

    /**
     * 初始化长连接数据
     *
     * @param source        平台标识（ApkSession Source 标识，自定义）
     * @param application   全局appliction
     * @param configRequest 配置刷新请求参数
     */
    @Override
    public void init(long source, Application application, String configRequest, ConnStateObserver stateObserver) {
        //长连接 日志统计配置
        InKeConnFacade.getInstance().Builder()
                .setApkSession(UInt32.of(source)) //ApkSession Source 标识，自定义
                .setAtomInfoProvider(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson())
                .setLogDelegate(new ConnFileLog())//设置日志代理
                .registerConnStateObserver(new TrackCa())
                .registerConnStateObserver(stateObserver == null ? new ConnStateObserverDefault() : stateObserver)//统计 Track, 以及其他注册星系状态类
                .install(application);

        //长连接 配置刷新文件更新下载
        ConnConfigRefreshExecutor.getInstance().refreshConfig(application, configRequest, source);
    }

    @Override
    public void start(long source) {
        // The source is passed separately from the one given to init or setConnRefreshConfigData,
        // and nothing in this class checks that the two match.
        ConnAdapter.start(source);
    }

    @Override
    public void stop() {
        ConnAdapter.stop();
    }

    @Override
    public void send(JSONObject data) {
        // Forwards with a null callback, so the caller is not told the result.
        send(data, null);
    }

    @Override
    public void send(JSONObject data, Callback callback) {
        Log.d(TAG, "要发送的长连接消息 sendJson: " + data);
        ConnAdapter.sendMsg(data, callback);
    }

    /**
     * Wraps data in a ConnMessageEntity carrying a Broadcast built from key and the given cmd,
     * serializes it with Gson, and sends the resulting JSON object.
     */
    @Override
    public void send(String key, String cmd, BaseDataEntity data, Callback callback) {
        try {

            //消息体 协议体包装
            ConnMessageEntity item = new ConnMessageEntity(new ConnMessageEntity.Broadcast(key), cmd, data);

            //消息发送
            String dataStr = GsonManager.getInstance().toJson(item);
            // The send goes through the service registered in IKFramework, not directly through
            // this instance; the wrapping callback checks for null before forwarding, so callback
            // may be null.
            IKFramework.getInstance().getService(NewConnectionService.class)
                    .send(new JSONObject(dataStr), new Callback() {
                        @Override
                        public void onFail(int code, Throwable ex) {
                            if (callback!=null) {
                                callback.onFail(code, ex);
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            if (callback!=null) {
                                callback.onSuccess(data);
                            }
                        }
                    });

        } catch (JSONException e) {
            // JSONException is thrown only when the Gson output cannot be parsed as a JSON object;
            // the message is then not sent and the callback is never called.
            e.printStackTrace();
        }

    }

    @Override
    public void sendWithoutRetry(JSONObject object, Callback callback) {
        Log.d(TAG, "要发送的长连接消息 sendWithoutRetry: " + object);
        // Builds the Msg with Cmd.COMMON and sends it straight through the facade, bypassing the
        // ConnAdapter.sendMsg path used by the other send methods.
        Msg msg = Msg.newMsg(Cmd.COMMON, object).setCallback(callback).build();
        InKeConnFacade.getInstance().send(msg);
    }

    @Override
    public void registerMsgDataCenterObserver(MsgObserver msgObserver) {
        // Registers under "*" for both dest and flow name, unlike the overload below, which
        // registers under the given dest and flow name.
        ConnAdapter.registerMsgObserver("*", "*", msgObserver);
    }

    @Override
    public void unregisterMsgDataCenterObserver(MsgObserver msgObserver) {
        ConnAdapter.unRegisterMsgObserver(msgObserver);
    }

    /**
     * 注册消息监听
     *
     * @param dest     标签 tag 消息体的tp
     * @param flowName 流名 data中data数据的 p字段
     * @param observer 监听者
     */
    @Override
    public void registerMsgDataCenterObserver(String dest, String flowName, MsgObserver observer) {
        ConnAdapter.registerMsgObserver(dest, flowName, observer);
    }

    @Override
    public void registerConnStateObserver(ConnStateObserver observer) {
        // When the launcher has no connection yet, the observer is skipped without error and
        // nothing keeps it for later, so it should be registered after a connection exists or
        // passed to init instead.
        Connection conn = InKeConnFacade.getInstance().getLauncher().getConn();
        if (conn != null) {
            conn.registerConnStateObserver(observer);
        }
    }

    @Override
    public void unRegisterConnStateObserver(ConnStateObserver observer) {
        // Same null guard as registration: when there is no current connection, nothing is
        // removed.
        Connection conn = InKeConnFacade.getInstance().getLauncher().getConn();
        if (conn != null) {
            conn.unregisterConnStateObserver(observer);
        }
    }

    /**
     * 长连接订阅信息
     *
     * @param serialNumber 唯一性编号  sceneId 、userId 或者房间id
     */
    @Override
    public void subscribe(String serialNumber) {
        // Any exception from the adapter is printed and swallowed, so the caller never learns that
        // subscribing failed; unsubscribe below has no such guard and lets exceptions through.
        try {
            ConnAdapter.subscribe(serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消订阅信息
     *
     * @param serialNumber 唯一性编号  sceneId 、userId 或者房间id
     */
    @Override
    public void unsubscribe(String serialNumber) {
        ConnAdapter.unsubscribe(serialNumber);
    }


}
