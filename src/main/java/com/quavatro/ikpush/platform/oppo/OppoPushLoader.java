/*
 * Connects the HeyTap (OPPO) push SDK to the app's registration flow. init starts the SDK and, on
 * supporting devices, asks once for notification permission. register resolves a token and reports
 * it to the server through RegisterHelper, to PushBridgePlugin and to the RongCloud PushManager.
 * registerByDeviceId reports a token without a user, and asks the SDK to register when no token is
 * available yet. Tokens are looked up in order: the static pushToken, the SDK's register ID, then
 * the RongCloud token cache.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.common.PushCacheHelper;

import java.util.Locale;

public class OppoPushLoader extends PushLoader {

    /**
     * Push-type code sent to the server and to NotificationHandler for OPPO.
     */
    public static final int PUSH_TYPE_OPPO = 9;

    /**
     * Static, so the first token found is reused by every later register call from any instance;
     * once non-empty it is not re-read from the SDK.
     */
    public static String pushToken = "";

    /**
     * User id from the last register call; -1 until then, and a matching unRegister sets it to 0.
     */
    private int uid = -1;

    @Override
    public void init(Context context) {
        HeytapPushManager.init(context, true);
        // The cast below requires the passed context to be the Application; any other Context
        // throws ClassCastException.
        if (HeytapPushManager.isSupportPush(context)) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Runs on the first activity resumed after init and then removes the callback,
                    // so the permission request happens once per init call and only while an
                    // activity is in front.
                    HeytapPushManager.requestNotificationPermission();
                    ((Application) context).unregisterActivityLifecycleCallbacks(this);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    @Override
    public void register(Context context, int uid) {
        // Stored before the support check, so unRegister can still match it when push is
        // unsupported.
        this.uid = uid;
        if (!HeytapPushManager.isSupportPush(context)) {
            return;
        }
        if (TextUtils.isEmpty(pushToken)) {
            String registerID = HeytapPushManager.getRegisterID();
            if (registerID != null && !registerID.isEmpty()) {
                pushToken = registerID;
            }
        }
        // Last fallback: the token RongCloud cached, parsed by getRongCloudOppoCacheToken.
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = getRongCloudOppoCacheToken(context);
        }
        if (!TextUtils.isEmpty(pushToken)) {
            // RegisterHelper.register skips the server call for uid <= 0, while the two
            // notifications below still run.
            RegisterHelper.register(context, uid, PUSH_TYPE_OPPO, pushToken);
            PushBridgePlugin.getInstance().onGetPushToken(pushToken, "oppo_register");
            PushManager.getInstance().onReceiveToken(context, PushType.OPPO, pushToken);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        // Only the stored uid is cleared; no server call is made here.
        if (uid == this.uid) {
            this.uid = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "OppoPushLoader registerByDeviceId isSupportPush:" + HeytapPushManager.isSupportPush(context));
        if (!HeytapPushManager.isSupportPush(context)) {
            return;
        }
        String registerID = HeytapPushManager.getRegisterID();
        if (!TextUtils.isEmpty(registerID)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, registerID);
        } else {
            String pushToken = getRongCloudOppoCacheToken(context);
            if (!TextUtils.isEmpty(pushToken)) {
                RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, pushToken);
            } else {
                // No token anywhere: ask the SDK to register with the app key and secret read from
                // the metadata bundle; without metadata nothing is reported.
                Bundle metaData = PushUtils.getMetaData(context);
                if (metaData == null) {
                    return;
                }
                // The adapter wraps the SDK's current callback, so that callback still receives
                // onRegister and the other events while this subclass adds the device
                // registration.
                ICallBackResultService callBackResultService = HeytapPushManager.getPushCallback();

                OppoResultBackAdapter oppoResultBackAdapter = new OppoResultBackAdapter(callBackResultService) {
                    @Override
                    public void onRegister(int responseCode, String registerID) {
                        super.onRegister(responseCode, registerID);

                        IKLog.d("PushUtils", String.format(Locale.getDefault(), "OppoPushLoader onRegister:  responseCode %d, token = %s ", responseCode, registerID));

                        // Response code 0 with a non-empty ID counts as success; anything else is
                        // only logged.
                        if (responseCode == 0 && !TextUtils.isEmpty(registerID)) {
                            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_OPPO, registerID);
                        } else {
                            IKLog.d("PushUtils", String.format(Locale.getDefault(), "OppoPushLoader register fail, errorCode = %d", responseCode));

                        }
                    }
                };
                HeytapPushManager.register(context, metaData.getString("OPPO_APP_KEY"), metaData.getString("OPPO_APP_SECRET"), oppoResultBackAdapter);
            }
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; no device unregistration is sent for OPPO.
        IKLog.d("PushUtils", "OppoPushLoader unRegisterByDeviceId");
    }

    /**
     * Splits the cached entry on "|" and returns the second part only when the first equals
     * PushType.OPPO's name and the second is non-empty, otherwise "". For example "X|abc" yields
     * "abc" only when X is the OPPO type name.
     */
    private String getRongCloudOppoCacheToken(Context context) {
        String token = "";
        String cacheTokenInfo = PushCacheHelper.getInstance().getCachedTokenInfo(context);
        if (!TextUtils.isEmpty(cacheTokenInfo)) {
            String[] tokens = cacheTokenInfo.split("\\|");
            if (TextUtils.equals(tokens[0], PushType.OPPO.getName()) && tokens.length > 1 && !TextUtils.isEmpty(tokens[1])) {
                token = tokens[1];
            }
        }
        return token;
    }
}
