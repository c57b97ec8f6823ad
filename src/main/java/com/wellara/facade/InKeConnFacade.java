/*
 * Singleton entry point to a long-lived connection. A builder collects the session, logging,
 * strict-mode, atom-info, signing and connection-factory settings, and install turns them into a
 * ConnectionConfiguration handed to ConnectionManager. Timeouts are read from ConnTimeManager once
 * at install, while addresses are fetched from IpManager on each provider call. refresh pushes
 * server-sent values into those managers and HttpBackManager. After install, callers send
 * messages, register observers, subscribe to topics and request history sync through this
 * instance, whose launcher and sender are created on first use.
 */
package com.wellara.facade;

import android.app.Application;
import android.content.Context;

import com.wellara.conn.ConnectionConfiguration;
import com.wellara.conn.ConnectionManager;
import com.wellara.conn.conn.ConnFactory;
import com.wellara.conn.conn.ConnManager;
import com.wellara.conn.conn.Connection;
import com.wellara.conn.conn.HandshakeConnection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.connect.ParallelConnectStrategy;
import com.wellara.conn.core.connect.SimpleConnectStrategy;
import com.wellara.conn.core.handler.validate.ValidateIdRequest;
import com.wellara.conn.core.msgcenter.MsgCenter;
import com.wellara.conn.core.msgcenter.MsgObserver;
import com.wellara.conn.core.rsa.InKeRsaManager;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.extend.log.ConnStatLog;
import com.wellara.conn.extend.send.Msg;
import com.wellara.conn.extend.send.SendEx;
import com.wellara.conn.push.Push;
import com.wellara.conn.subscribe.Subscriber;
import com.wellara.conn.subscribe.httpback.HttpBackManager;
import com.wellara.facade.config.ConnTimeManager;
import com.wellara.facade.config.IpManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Supplier;

public class InKeConnFacade {
    private static final String TAG = "InKeConnFacade";
    private static final InKeConnFacade INSTANCE = new InKeConnFacade();
    /**
     * Set only by install; until then getContext returns null.
     */
    private Application mContext;

    private ConnManager connLauncher;
    private SendEx sender;
    /**
     * Round-robin counter for ipProvider. It is incremented before use, so the first pick is index
     * 1 modulo the list size.
     */
    private AtomicInteger sIndex = new AtomicInteger(0);

    /********* 保存topic 对应的 订阅器 ********/
    private Map<String, Subscriber> mSubscribers = new ConcurrentHashMap<>();

    private InKeConnFacade() {
    }

    public static InKeConnFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a fresh builder, so settings from earlier builders are not carried over.
     */
    public ConnConfigBuilder Builder() {
        return new ConnConfigBuilder(this);
    }

    /**
     * Sets only the session and the atom-info provider. Everything else keeps the builder
     * defaults: console logging, strict mode off, and the default factory with the simple connect
     * strategy.
     */
    public static void init(Application application, long apkSession, Supplier<JSONObject> getAtomInfo) {
        InKeConnFacade.getInstance().Builder()
                .setApkSession(UInt32.of(apkSession))
                .setAtomInfoProvider(getAtomInfo)
                .install(application);
    }

    public class ConnConfigBuilder {

        private UInt32 apkSession;
        private ConnLog logDelegate = ConnLog.log2Console;
        private boolean isStrictMode = false;
        /**
         * The default throws IllegalStateException on get(), so a provider must be set with
         * setAtomInfoProvider before the connection asks for one.
         */
        private Supplier<JSONObject> atomInfoProvider = new Supplier<JSONObject>() {
            @Override
            public JSONObject get() {
                throw new IllegalStateException("配置原子参数~，需要自行实现");
            }
        };

        /**
         * Left null unless set, and passed to the configuration as it is.
         */
        private Function<ValidateIdRequest, String> signValidateRequest;


        /**
         * Reads supportParallelConnect and connStateObservers each time create runs, so setter
         * calls made later still apply to connections created afterwards.
         */
        private ConnFactory connFactory = new ConnFactory() {
            @Override
            public Connection create(UInt64 uid) {
                Connection conn = new HandshakeConnection(uid);
                conn.setConnectStrategy(supportParallelConnect ? new ParallelConnectStrategy() : new SimpleConnectStrategy());
                // Each new connection gets the logging observer and Push's observer first, then
                // any registered observers in the order they were added.
                conn.registerConnStateObserver(new ConnStatLog("Connection"));
                conn.registerConnStateObserver(Push.getInstance().attachConnection(conn));
                if (connStateObservers != null) {
                    for (ConnStateObserver c : connStateObservers) {
                        conn.registerConnStateObserver(c);
                    }
                }
                return conn;
            }
        };

        private boolean supportParallelConnect = false;

        private InKeConnFacade facade;
        /**
         * Null until the first registration. The copy-on-write list lets create iterate while
         * observers are added or removed.
         */
        private List<ConnStateObserver> connStateObservers = null;

        public ConnConfigBuilder(InKeConnFacade facade) {
            this.facade = facade;
        }

        public ConnConfigBuilder registerConnStateObserver(ConnStateObserver observer) {
            if (connStateObservers == null) {
                connStateObservers = new CopyOnWriteArrayList<>();
            }
            connStateObservers.add(observer);

            return this;
        }

        /**
         * Removes the observer from future connections and from the launcher's current connection,
         * if there is one. It does nothing when no observer was ever registered, and it may create
         * the launcher.
         */
        public void unRegisterConnStateObserver(ConnStateObserver observer) {
            if (connStateObservers != null) {
                connStateObservers.remove(observer);
                Connection connection = InKeConnFacade.getInstance().getLauncher().getConn();
                if (connection != null) {
                    connection.unregisterConnStateObserver(observer);
                }
            }
        }

        public UInt32 getApkSession() {
            return apkSession;
        }

        public ConnConfigBuilder setApkSession(UInt32 apkSession) {
            this.apkSession = apkSession;
            return this;
        }


        public ConnLog getLogDelegate() {
            return logDelegate;
        }

        public ConnConfigBuilder setLogDelegate(ConnLog logDelegate) {
            this.logDelegate = logDelegate;
            return this;
        }

        public boolean isStrictMode() {
            return isStrictMode;
        }

        public ConnConfigBuilder setStrictMode(boolean strictMode) {
            isStrictMode = strictMode;
            return this;
        }

        public Supplier<JSONObject> getAtomInfoProvider() {
            return atomInfoProvider;
        }

        public ConnConfigBuilder setAtomInfoProvider(Supplier<JSONObject> atomInfoProvider) {
            this.atomInfoProvider = atomInfoProvider;
            return this;
        }

        public Function<ValidateIdRequest, String> getSignValidateRequest() {
            return signValidateRequest;
        }

        public ConnConfigBuilder setSignValidateRequest(Function<ValidateIdRequest, String> signValidateRequest) {
            this.signValidateRequest = signValidateRequest;
            return this;
        }

        public ConnFactory getConnFactory() {
            return connFactory;
        }

        /**
         * supportParallelConnect and the registered observers are used only by the default
         * factory, so a replacement factory applies them only if it does so itself.
         */
        public ConnConfigBuilder setConnFactory(ConnFactory connFactory) {
            this.connFactory = connFactory;
            return this;
        }

        public boolean isSupportParallelConnect() {
            return supportParallelConnect;
        }

        public ConnConfigBuilder setSupportParallelConnect(boolean supportParallelConnect) {
            this.supportParallelConnect = supportParallelConnect;
            return this;
        }

        public void install(Application app) {
            facade.install(app, this);
        }
    }

    /**
     * Fails fast when no session was set; every other setting falls back to the builder defaults.
     */
    private void install(Application app, ConnConfigBuilder builder) {
        this.mContext = app;
        UInt32 apkSession = builder.getApkSession();
        if (apkSession == null) {
            throw new IllegalStateException("apkSession is null~");
        }

        ConnectionConfiguration configuration = new ConnectionConfiguration(apkSession);
        configuration.connFactory = builder.getConnFactory();
        configuration.rsaManager = new InKeRsaManager(mContext);
        // ConnTimeManager values are multiplied by 1000 into milliseconds, so 10 becomes 10000;
        // the heartbeat stays in seconds. The values are copied once, so later timeout updates do
        // not change this configuration.
        configuration.uaConnectTimeoutInMills = 1000 * ConnTimeManager.ConnectTimeout.get();
        configuration.heartbeatPeriodInSec = ConnTimeManager.HeartbeatInterval.get();
        configuration.handshakeTimeoutInMills = 1000 * ConnTimeManager.HandshakeTimeout.get();
        configuration.loginTimeoutInMills = 1000 * ConnTimeManager.LoginTimeout.get();
        configuration.subscribeTimeoutInMills = 1000 * ConnTimeManager.SubscribeTimeout.get();
        // Fixed at 120 seconds rather than taken from ConnTimeManager.
        configuration.deadLinkTimeInSec = 120;
        // 轮询选取下一个可用地址
        configuration.ipProvider = () -> {
            // Fetched on every call, so address changes in IpManager apply without reinstalling; a
            // null or empty list gives null.
            List<ConnSocketAddress> address = IpManager.address();
            if (address == null || address.size() < 1) {
                return null;
            }
            // With 3 addresses, counter values 1, 2, 3 and 4 pick indexes 1, 2, 0 and 1.
            int ret = sIndex.incrementAndGet();
            return address.get(ret % address.size());
        };
        configuration.atomInfoProvider = builder.getAtomInfoProvider();
        configuration.logDelegate = builder.getLogDelegate();
        configuration.signValidateRequest = builder.getSignValidateRequest();
        configuration.isStrictMode = builder.isStrictMode();
        ConnectionManager.getInstance()
                .configure(mContext, configuration);
    }

    /**
     * Null is ignored. Otherwise each field is forwarded as it is, so zero or empty values reach
     * the managers unchanged. Note that updateTimeout takes the heartbeat interval before the
     * connect timeout.
     */
    public void refresh(ConnConfig connConfig) {
        if (connConfig == null)
            return;
        IpManager.updateUaRemoteHost(connConfig.host);
        HttpBackManager.update(connConfig.single_backup_uri);
        ConnTimeManager.updateTimeout(connConfig.heartbeat_interval, connConfig.connect_timeout, connConfig.handshake_timeout, connConfig.login_timeout, connConfig.subscribe_timeout, connConfig.backup_connect_timeout, connConfig.backup_read_timeout);
    }

    /**
     * Calls cleanCache on the same three managers that refresh updates.
     */
    public void cleanCache() {
        IpManager.cleanCache();
        HttpBackManager.cleanCache();
        ConnTimeManager.cleanCache();
    }

    /**
     * Created on the first call and reused afterwards. unRegisterConnStateObserver and
     * syncHistoryMsg also come through here, so either may create it.
     */
    public ConnManager getLauncher() {
        if (connLauncher == null) {
            connLauncher = new ConnManager();
        }
        return connLauncher;
    }

    /**
     * The sender is created on the first send and reused for all later messages.
     */
    public void send(Msg msg) {
        if (sender == null) {
            sender = new SendEx();
        }
        sender.send(msg);
    }

    public void registerMsgObserver(String business, String tag, MsgObserver observer) {
        MsgCenter.getInstance().registerMsgObserver(business, tag, observer);
    }

    public void unRegisterMsgObserver(MsgObserver observer) {
        MsgCenter.getInstance().unregisterMsgObserver(observer);
    }


    public static Context getContext() {
        return InKeConnFacade.getInstance().mContext;
    }

    /**
     * @param topic : 订阅id, 用于publish 获取消息
     */
    public synchronized boolean subscribe(String topic) {
        // 1. subscribed
        Subscriber oS = mSubscribers.get(topic);
        // Returns false for a topic already held, so each topic is subscribed at most once.
        // Because the method is synchronized, two callers cannot both pass this check.
        if (oS != null) return false;
        // 2. do real subscribe
        Subscriber subscriber = new Subscriber(topic);
        // The topic is saved only after subscribe() returns, so if it throws the topic is not
        // recorded and a later call tries again.
        subscriber.subscribe();
        // 3. save
        mSubscribers.put(topic, subscriber);
        return true;
    }


    /**
     * @param topic : 订阅id, 用于publish 获取消息
     */
    public synchronized boolean unSubscribe(String topic) {
        // 1. unsubscribed
        Subscriber removed = mSubscribers.remove(topic);
        // Removing first means repeated calls unsubscribe only once; returns false for a topic
        // that was never subscribed.
        if (removed == null) return false;
        // 2. do real unsubscribe
        removed.unSubscribe();
        return true;
    }


    /**
     * Returns the live map itself, so changes made through it skip subscribe and unSubscribe.
     */
    public Map<String, Subscriber> getSubscribers() {
        return mSubscribers;
    }


    public void syncHistoryMsg(String liveId) {
        ConnManager launcher = getLauncher();
        Connection conn = launcher.getConn();
        // Returns silently when there is no connection or its channel is inactive. The outcome is
        // only logged and never reported to the caller.
        if (conn == null || !conn.isChannelActive()) {
            return;
        }
        conn.syncHistoryMsg(liveId, new Connection.Callback() {
            @Override
            public void onFail(int errCode, Throwable e) {
                ConnLog.e(TAG, "syncHistoryMsg send failed", e);
            }

            @Override
            public void onSuccess() {
                ConnLog.i(TAG, "syncHistoryMsg send success");
            }
        });
    }

    /**
     * Server-sent settings read by refresh: host goes to IpManager, single_backup_uri to
     * HttpBackManager, and the int fields to ConnTimeManager.
     */
    public static class ConnConfig {
        public List<ConnSocketAddress> host;

        //连接超时时间
        public int connect_timeout;
        //握手超时时间
        public int handshake_timeout;
        //登录超时时间
        public int login_timeout;
        //订阅超时时间
        public int subscribe_timeout;

        public int heartbeat_interval;

        //获取备份ip请求连接超时时间
        public int backup_connect_timeout;
        //获取备份ip请求超时时间
        public int backup_read_timeout;

        public String[] single_backup_uri;
    }
}
