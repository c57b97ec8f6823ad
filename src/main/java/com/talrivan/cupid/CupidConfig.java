/*
 * Holds app-wide settings decided at start-up: whether the test environment is active, and the
 * screen size. init reads globalUseTestEnv, so that flag must be set before init runs. isTestEnv
 * returns false whenever the flag is off, whatever value was stored.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.util.Log;

import com.talrivan.cupid.utils.RlScreenUtil;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;

import io.flutter.plugins.RlUserInfoPlugin;

public class CupidConfig {
    /**
     * global switch indicating whether this app is using test env
     * if true {@link #isUsingTestEnv} take effect
     */
    public static boolean globalUseTestEnv;
    private static final String ENV_PREFER = "key_is_test_env";
    private static PreferenceStore.BooleanStore sTestEnvStore = PreferenceStore.ofBoolean(ENV_PREFER, true);
    /**
     * runtime condition of app environment
     * e.g.{true: testing,false:product}
     */
    private static boolean isUsingTestEnv = true;

    /**
     * Both dimensions stay 0 until init has run.
     */
    public static int screenWidth  = 0;
    public static int screenHeight = 0;


    public static void init(Context context) {
        if (globalUseTestEnv) {
            // Only this branch takes the value from the plugin; otherwise it is forced to false.
            isUsingTestEnv = RlUserInfoPlugin.getIsTestEnv(context);
        } else {
            isUsingTestEnv = false;
        }

        screenWidth = RlScreenUtil.getScreenWidth(context);
        screenHeight = RlScreenUtil.getScreenHeight(context);
        Log.e("cupid:CupidConfig","screenWidth==="+screenWidth+"====screenHeight====="+screenHeight);
        Log.i("cupid:CupidConfig", "init: isUsingTestEnv:" + isUsingTestEnv);
    }

    public static boolean isTestEnv() {
        Log.i("cupid:CupidConfig", "init: isUsingTestEnv:" + isUsingTestEnv);
        if (globalUseTestEnv) {
            return isUsingTestEnv;
        } else {
            return false;
        }
    }
}
