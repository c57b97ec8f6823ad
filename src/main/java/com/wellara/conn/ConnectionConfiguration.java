/*
 * Holds the settings one long-connection setup runs with: heartbeat and dead-link periods,
 * connect, handshake, login and subscribe timeouts, logging, strict mode, the executor, the data
 * and signing providers, and the connection factory. Defaults are set in the field initializers,
 * and every field except apkSession can be overwritten after construction.
 * ConnectionManager.configure checks and stores one instance, and its static getters read from it.
 */
package com.wellara.conn;

import com.wellara.conn.conn.ConnFactory;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.conn.HandshakeConnection;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.handler.validate.ValidateIdRequest;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.extend.log.ConnStatLog;

import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Supplier;

public class ConnectionConfiguration {

    private static final int DEFAULT_HEARTBEAT_PERIOD = 10; //心跳间隔 10s
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000; //连接超时 5s
    /**
     * In seconds, like the heartbeat. ConnectionManager.configure requires this to be greater than
     * heartbeatPeriodInSec, which the defaults meet (200 > 10).
     */
    private static final int DEFAULT_DEAD_LINK_TIME = 200; // dead link 检测时间 200s


    /**
     * Used unless connFactory is replaced. Each uid gets a new HandshakeConnection with a
     * ConnStatLog observer tagged by the class's simple name, here "HandshakeConnection".
     */
    private static final ConnFactory defaultConnFactory = new ConnFactory() {
        @Override
        public Connection create(UInt64 uid) {
            final Connection connection = new HandshakeConnection(uid);
            connection.registerConnStateObserver(new ConnStatLog(connection.getClass().getSimpleName()));
            return connection;
        }
    };

    //log 相关
    public ConnLog logDelegate = ConnLog.log2Console;

    //是否 debug模式
    public boolean isStrictMode = false;


    // 心跳 /ua/ 相关
    public int heartbeatPeriodInSec = DEFAULT_HEARTBEAT_PERIOD; //单位:秒
    /**
     * Heartbeat and dead-link values are in seconds, but every timeout field is in milliseconds.
     */
    public int uaConnectTimeoutInMills = DEFAULT_CONNECT_TIMEOUT; //单位:毫秒

    //登录相关
    public int handshakeTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
    public int loginTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;
    /**
     * Has no default, so ConnectionManager.getRsaManager fails its state check until this is set.
     */
    public RsaManager rsaManager;

    //推送相关
    public int subscribeTimeoutInMills = DEFAULT_CONNECT_TIMEOUT;

    // conn本身 所依赖的 线程池
    public ScheduledExecutorService executorService;

    //apkSession
    public final UInt32 apkSession;

    /**
     * Must stay greater than heartbeatPeriodInSec, or configure rejects the whole configuration.
     */
    public int deadLinkTimeInSec = DEFAULT_DEAD_LINK_TIME;

    //登录成功后 上报的原子信息
    public Supplier<JSONObject>  atomInfoProvider;

    //获取下一个 ip的 函数对象
    public Supplier<ConnSocketAddress> ipProvider;

    //身份校验签名方法
    public Function<ValidateIdRequest, String> signValidateRequest;

    //连接工厂
    public ConnFactory connFactory = defaultConnFactory;

    /**
     * apkSession can only be set here, so it is fixed for the lifetime of this configuration.
     */
    public ConnectionConfiguration(UInt32 apkSession) {
        this.apkSession = apkSession;
    }

}
