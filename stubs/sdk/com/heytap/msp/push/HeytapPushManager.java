// Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager (com.heytap.msp.push), which no public
// registry serves. Push is supported where the device has the Heytap push service app installed.
// register keeps the app's callback; the push service answers through getPushCallback(), and a
// successful onRegister(0, id) is kept as the register ID.
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};

    private static String sRegisterID;
    private static ICallBackResultService sCallback;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        for (String pkg : SERVICE_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public static void requestNotificationPermission() {
    }

    public static String getRegisterID() {
        return sRegisterID;
    }

    public static ICallBackResultService getPushCallback() {
        return sCallback;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        sCallback = new Recorder(callback);
    }

    /** Keeps the register ID of a successful registration, then hands each answer to the app. */
    private static final class Recorder implements ICallBackResultService {
        private final ICallBackResultService app;

        Recorder(ICallBackResultService app) {
            this.app = app;
        }

        @Override
        public void onRegister(int responseCode, String registerID) {
            if (responseCode == 0) {
                sRegisterID = registerID;
            }
            if (app != null) {
                app.onRegister(responseCode, registerID);
            }
        }

        @Override
        public void onUnRegister(int responseCode) {
            if (responseCode == 0) {
                sRegisterID = null;
            }
            if (app != null) {
                app.onUnRegister(responseCode);
            }
        }

        @Override
        public void onSetPushTime(int responseCode, String s) {
            if (app != null) {
                app.onSetPushTime(responseCode, s);
            }
        }

        @Override
        public void onGetPushStatus(int responseCode, int status) {
            if (app != null) {
                app.onGetPushStatus(responseCode, status);
            }
        }

        @Override
        public void onGetNotificationStatus(int responseCode, int status) {
            if (app != null) {
                app.onGetNotificationStatus(responseCode, status);
            }
        }

        @Override
        public void onError(int errorCode, String s) {
            if (app != null) {
                app.onError(errorCode, s);
            }
        }
    }
}
