/*
 * Collects connection settings through chained setters that each return the same object, and build
 * checks them in place. build makes no copy; it returns this after confirming the required values
 * are set, so later setter calls still change the object already handed out.
 */
package com.obronix.common.core.api;

import android.text.TextUtils;

import com.wellara.conn.core.ConnStateObserver;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class NvwaConfigBuilder implements ProguardKeep {

    /**
     * 这些字段不要进行混淆
     */
    private String appKey;
    /**
     * Zero is the unset value for connectionSession and isPublicEnv. build rejects zero, but any
     * other number, including a negative one, passes.
     */
    private int connectionSession;
    private String cv;
    /**
     * The URLs start empty and build does not check them, unlike the hosts, which start null and
     * are required.
     */
    private String publicUrl = "";
    private String testUrl = "";
    private String publicHost;
    private String testHost;
    private int isPublicEnv;

    /**
     * Login values default to 0 and an empty session, and build does not require them.
     */
    private long uid = 0;
    private String session = "";

    /**
     * Optional: build never checks it, so it may stay null.
     */
    private ConnStateObserver mConnStateObserver;


    public NvwaConfigBuilder() {

    }

    public NvwaConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public NvwaConfigBuilder setConnectionSession(int connectionSession) {
        this.connectionSession = connectionSession;
        return this;
    }

    public NvwaConfigBuilder setCv(String cv) {
        this.cv = cv;
        return this;
    }

    public NvwaConfigBuilder setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
        return this;
    }

    public NvwaConfigBuilder setTestUrl(String testUrl) {
        this.testUrl = testUrl;
        return this;
    }

    public NvwaConfigBuilder setPublicHost(String publicHost) {
        this.publicHost = publicHost;
        return this;
    }

    public NvwaConfigBuilder setTestHost(String testHost) {
        this.testHost = testHost;
        return this;
    }

    public NvwaConfigBuilder setIsPublicEnv(int isPublicEnv) {
        this.isPublicEnv = isPublicEnv;
        return this;
    }

    public NvwaConfigBuilder setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public NvwaConfigBuilder setSession(String session) {
        this.session = session;
        return this;
    }

    public ConnStateObserver getConnStateObserver() {
        return mConnStateObserver;
    }

    public NvwaConfigBuilder setConnStateObserver(ConnStateObserver mConnStateObserver) {
        this.mConnStateObserver = mConnStateObserver;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getConnectionSession() {
        return connectionSession;
    }

    public String getCv() {
        return cv;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public String getTestHost() {
        return testHost;
    }

    public int getIsPublicEnv() {
        return isPublicEnv;
    }

    public long getUid() {
        return uid;
    }

    public String getSession() {
        return session;
    }

    /**
     * Throws IllegalArgumentException when appKey, cv, publicHost or testHost is null or empty, or
     * when connectionSession or isPublicEnv is 0. Example: a builder with every required value set
     * except setIsPublicEnv keeps isPublicEnv at 0 and fails here.
     */
    public NvwaConfigBuilder build() throws IllegalArgumentException {
        if (TextUtils.isEmpty(appKey) || connectionSession == 0 || TextUtils.isEmpty(cv)
                || TextUtils.isEmpty(publicHost) || TextUtils.isEmpty(testHost)
                || isPublicEnv == 0) {
            throw new IllegalArgumentException("NvwaCommonService init arguments error !!!");
        }
        return this;
    }
}
