/*
 * Process-wide singleton that keeps the app Context and a single ConnectionConfiguration. Its
 * static getters all read through getConfig, which throws IllegalStateException until configure
 * has stored a configuration. Optional settings (IP provider, atom info, RSA manager, signing
 * function) are checked each time they are read, so a missing one fails at first use, not at
 * configure. The executor falls back to a shared single-thread scheduler, and create hands the uid
 * to the configured factory.
 */
package com.wellara.conn;

import android.content.Context;

import com.wellara.conn.conn.Connection;
import com.wellara.conn.core.addr.ConnSocketAddress;
import com.wellara.conn.core.crypto.RsaManager;
import com.wellara.conn.core.handler.validate.ValidateIdRequest;
import com.wellara.conn.core.uint.UInt32;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.core.util.ConnLog;
import com.wellara.conn.core.util.ConnUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import xin.banana.base.Function;
import xin.banana.base.Supplier;

public class ConnectionManager {

    private final static String TAG = "ConnectionManager";

    private static final ConnectionManager outInstance = new ConnectionManager();

    private Context appContext;

    private ConnectionConfiguration config;


    /**
     * Created when the class loads and shared by all callers. It is returned only while
     * config.executorService is null.
     */
    private static final ScheduledExecutorService defaultScheduledExecutor
            = Executors.newSingleThreadScheduledExecutor();

    public static ConnectionManager getInstance() {
        return outInstance;
    }


    private ConnectionManager(){}

    /**
     * All checks run before either field is assigned, so a rejected call leaves the previous
     * configuration in place. Example: heartbeat 10 with dead-link 200 passes, but dead-link 10
     * fails checkState. A null config throws NullPointerException at the first field read. A later
     * successful call replaces the configuration for every getter.
     */
    public void configure(Context appContext, ConnectionConfiguration config) {
        ConnUtils.checkArgument(appContext != null);
        ConnUtils.checkArgument(config.heartbeatPeriodInSec > 0);
        ConnUtils.checkState(config.deadLinkTimeInSec > config.heartbeatPeriodInSec);
        this.appContext = appContext;
        this.config = config;
    }

    /**
     * Every static accessor goes through here, so each read sees the most recently configured
     * instance.
     */
    public static ConnectionConfiguration getConfig() {
        ConnectionConfiguration config = getInstance().config;
        if(config == null) {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
        return config;
    }

    public static boolean isStrictMode(){
        return getConfig().isStrictMode;
    }


    public static ConnLog getLogDelegate(){
        return getConfig().logDelegate;
    }

    public static ScheduledExecutorService executorService() {
        final ScheduledExecutorService executorService = getConfig().executorService;
        return executorService == null ? defaultScheduledExecutor : executorService;
    }

    public static int getHeartbeatPeriodInSeconds(){
        return getConfig().heartbeatPeriodInSec;
    }

    /**
     * The provider is called again on every request, so it alone decides which address comes next.
     */
    public static ConnSocketAddress getNextIp() {
        final Supplier<ConnSocketAddress> ipProvider = getConfig().ipProvider;
        ConnUtils.checkState(ipProvider != null, "没有配置ip");
        return ipProvider.get();
    }


    public static UInt32 getApkSession() {
        return getConfig().apkSession;
    }

    public static JSONObject getAtomInfo() {
        final Supplier<JSONObject> atomInfoProvider = getConfig().atomInfoProvider;
        ConnUtils.checkState(atomInfoProvider != null, "没有配置原子信息");
        return atomInfoProvider.get();
    }

    public static RsaManager getRsaManager() {
        final RsaManager rsaManager = getConfig().rsaManager;
        ConnUtils.checkState(rsaManager != null, "rsaManager == null");
        return rsaManager;
    }

    public static int getConnectTimeoutInMills() {
        return getConfig().uaConnectTimeoutInMills;
    }


    public static int getHandshakeTimeoutInMills() {
        return getConfig().handshakeTimeoutInMills;
    }

    public static int getLoginTimeoutInMills() {
        return getConfig().loginTimeoutInMills;
    }


    /**
     * Signing is delegated to the configured function. The check gives a clear state error when no
     * function has been set.
     */
    public static String signValidateRequest(ValidateIdRequest request) {
        final Function<ValidateIdRequest, String> signValidateRequest = getConfig().signValidateRequest;
        ConnUtils.checkState(signValidateRequest != null, "没有配置身份校验sign");
        return signValidateRequest.apply(request);
    }

    public static int getSubscribeTimeoutInMills() {
        return getConfig().subscribeTimeoutInMills;
    }


    public static int getDeadLinkTimeInSec() {
        return getConfig().deadLinkTimeInSec;
    }

    /**
     * The connection's type and its observers come entirely from config.connFactory. This class
     * adds only the debug log line.
     */
    public static Connection create(UInt64 uid) {

        ConnLog.d(TAG, "createUa() called with: uid = [" + uid + "]");

        return getConfig().connFactory.create(uid);

    }
}
