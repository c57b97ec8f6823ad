// Stand-in for the RongCloud push SDK's PushCacheHelper (io.rong.push.common): the SDK's cache of the
// last vendor token, "type|token", in the app's preferences.
package io.rong.push.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCacheHelper {
    private static final PushCacheHelper INSTANCE = new PushCacheHelper();
    private static final String PREFS = "RongPushAppConfig";
    private static final String KEY_TOKEN_INFO = "pushTokenInfo";

    public static PushCacheHelper getInstance() {
        return INSTANCE;
    }

    public String getCachedTokenInfo(Context context) {
        return prefs(context).getString(KEY_TOKEN_INFO, "");
    }

    public void cacheTokenInfo(Context context, String tokenInfo) {
        prefs(context).edit().putString(KEY_TOKEN_INFO, tokenInfo).apply();
    }

    public void clearPushConfigInfo(Context context) {
        prefs(context).edit().clear().apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
