/*
 * Static accessors over the private "nvwa_service_info" SharedPreferences for the app key, the
 * backup update URLs and hosts of both environments, and the environment flag. Setters write with
 * apply, so later reads see the change at once while the disk write happens in the background.
 * String getters return "" when unset, and getPublicEnv returns 1, which ServiceInfoManager treats
 * as public; only 2 selects the test environment.
 */
package com.obronix.common.serviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

public class ServiceInfoStorage {

    private static final String PREF_APP_KEY = "app_key";
    private static final String PREF_PUBLIC_URL = "public_url";
    private static final String PREF_TEST_URL = "test_url";
    private static final String PREF_PUBLIC_HOST = "public_host";
    private static final String PREF_TEST_HOST = "test_host";
    private static final String PREF_IS_PUBLIC = "is_public";
    /**
     * Opened when the class is initialized, so ServiceInfoContext must already hold the context;
     * otherwise a NullPointerException fails class initialization.
     */
    private static SharedPreferences sp = ServiceInfoContext.getAppContext().getSharedPreferences("nvwa_service_info", Context.MODE_PRIVATE);

    public static void setAppKey(String value) {
        sp.edit().putString(PREF_APP_KEY, value).apply();
    }

    public static String getAppKey() {
        return sp.getString(PREF_APP_KEY, "");
    }

    public static void setPublicUlr(String value) {
        sp.edit().putString(PREF_PUBLIC_URL, value).apply();
    }

    public static String getPublicUrl() {
        return sp.getString(PREF_PUBLIC_URL, "");
    }

    public static void setTestUlr(String value) {
        sp.edit().putString(PREF_TEST_URL, value).apply();
    }

    public static String getTestUrl() {
        return sp.getString(PREF_TEST_URL, "");
    }

    public static void setPublicHost(String value) {
        sp.edit().putString(PREF_PUBLIC_HOST, value).apply();
    }

    public static String getPublicHost() {
        return sp.getString(PREF_PUBLIC_HOST, "");
    }

    public static void setTestHost(String value) {
        sp.edit().putString(PREF_TEST_HOST, value).apply();
    }

    public static String getTestHost() {
        return sp.getString(PREF_TEST_HOST, "");
    }

    /**
     * Stored under "is_public"; 2 selects the test environment in ServiceInfoManager, and any
     * other value selects public.
     */
    public static void setPublicEnv(int value) {
        sp.edit().putInt(PREF_IS_PUBLIC, value).apply();
    }

    public static int getPublicEnv() {
        return sp.getInt(PREF_IS_PUBLIC, 1);
    }
}
