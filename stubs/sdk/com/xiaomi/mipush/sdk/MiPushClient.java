// Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), which no public registry
// serves. registerPush asks the push service for a regId; the push service answers with a "register" command
// delivered to the app's PushMessageReceiver, which stores the regId that getRegId returns.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    static String sRegId;

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush appId=" + appId);
    }

    public static String getRegId(Context context) {
        return sRegId;
    }
}
