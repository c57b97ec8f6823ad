/*
 * Supplies the client version and the original package environment, loading the pair once on first
 * use and caching it. getPackageEnv can let a locally stored setting override the original
 * environment.
 */
package com.obronix.common.channelconfig.services;

import android.app.Application;
import android.content.pm.PackageManager;

import com.wellara.core.framework.IKFramework;
import com.quavatro.cyvozo.base.utils.collection.Tuple2;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.logger.IKLog;

/**
 * 客户端版本号与当前环境
 */

public class ChannelMetaDataFetcher {

    private Application mApp;
    private Tuple2<String, Integer> mMetaData;

    public ChannelMetaDataFetcher(Application application) {
        this.mApp = application;
    }

    public String getClientVersion() {
        checkMetaDataLock();
        return mMetaData.getFirst();
    }

    public int getOriginPackageEnv() {
        checkMetaDataLock();
        return mMetaData.getSecond();
    }

    public int getPackageEnv() {
        Integer defaultEnv = getOriginPackageEnv();
        // Example: a non-debuggable build whose original env is 0 returns 0 without reading
        // preferences. A debuggable build, or a build whose original env is not 0, returns the
        // stored env_config value and falls back to the original env when none is stored.
        if (!IKFramework.getInstance().isDebuggable() && defaultEnv == 0) {
            return 0; // 非调试包且为默认环境时不读取本地配置
        }
        return PreferenceStore.PREFERENCES_SUPPLIER.get().getInt("env_config", defaultEnv);
    }

    /**
     * The unlocked null test skips the lock once data is loaded. The second test inside the lock
     * keeps two threads from both loading.
     */
    private void checkMetaDataLock() {
        if (mMetaData == null) {
            synchronized (this) {
                if (mMetaData == null) {
                    mMetaData = loadMetaData();
                }
            }
        }
    }

    private Tuple2<String, Integer> loadMetaData() {
        String clientVersion = "";
        Integer env = 0;
        try {
            mApp.getPackageManager().getApplicationInfo(mApp.getPackageName(),
                    PackageManager.GET_META_DATA);
            IKLog.i("客户端版本号: %s, 当前环境: %s", clientVersion, env);
        } catch (Exception e) {
            // In a debuggable build a lookup failure is rethrown. Otherwise it is swallowed and
            // the pair of empty version and env 0 is cached.
            if (IKFramework.getInstance().isDebuggable()) {
                throw new RuntimeException("impossible", e);
            }
        }

        return Tuple2.of(clientVersion, env);
    }
}
