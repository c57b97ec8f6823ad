/*
 * Persists the app key in private SharedPreferences; NvwaURLBuilder reads it into each header map
 * it builds.
 */
package com.obronix.common.network.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.obronix.common.network.NetworkContext;

/**
 * 网络层公共数据存储
 * 默认的http请求头会添加appKey
 */
public class NetworkCommonStorage {
    private static final String PREF_APP_KEY = "app_key";
    /**
     * This is set up when the class loads, so NetworkContext needs its application context first.
     */
    private static SharedPreferences sp = NetworkContext.getAppContext().getSharedPreferences("nvwa_network_common", Context.MODE_PRIVATE);

    /**
     * 保存全局appKey
     */
    public static void setAppKey(String appKey){
        sp.edit().putString(PREF_APP_KEY,appKey).apply();
    }

    public static String getAppKey(){
        // Returns an empty string, not null, when nothing was saved.
        return sp.getString(PREF_APP_KEY , "");
    }
}
