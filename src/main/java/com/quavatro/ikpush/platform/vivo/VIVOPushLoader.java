/*
 * Connects the vivo PushClient to the app's registration flow. init initializes the client and
 * turns push on when no registration ID exists yet. register and registerByDeviceId report only an
 * ID that is already available, to the server through RegisterHelper and, for register, also to
 * PushBridgePlugin and the RongCloud PushManager. An ID that arrives later reaches the server
 * through VIVOMessageReceiver, which reads sUID.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import io.rong.push.PushManager;
import io.rong.push.PushType;

import java.util.Locale;

public class VIVOPushLoader extends PushLoader {

    private static final String TAG = "VIVOPushLoader";

    public static final int PUSH_TYPE_VIVO = 10;

    public static String sToken = "";
    /**
     * User id read by VIVOMessageReceiver when a registration ID arrives; 0 means none.
     */
    protected static int sUID = 0;

    @Override
    public void init(Context context) {
        IKLog.d("PushUtils", TAG + " init: ");
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        try {
            PushClient.getInstance(context).initialize();
            String regId = PushClient.getInstance(context).getRegId();
            IKLog.i("PushUtils", TAG + " init: regId " + regId);
            if (TextUtils.isEmpty(regId)) {
                // Only when no ID exists yet; the state callback just logs.
                PushClient.getInstance(context).turnOnPush(state -> IKLog.i("PushUtils", TAG + " onStateChanged: " + state));
            }
        } catch (VivoPushException e) {
            IKLog.e("PushUtils", Log.getStackTraceString(e));
        }
    }

    @Override
    public void register(Context context, int uid) {
        // Set before the support check, so the receiver can register a later ID for this user.
        sUID = uid;
        if (!PushClient.getInstance(context).isSupport()) {
            IKLog.e("PushUtils", TAG + " register: vivo push is not support");
            return;
        }
        String regId = PushClient.getInstance(context).getRegId();
        // Saved even when empty, so sToken mirrors the client's latest answer.
        sToken = regId;
        IKLog.i("PushUtils", String.format(Locale.getDefault(), "%s register id = %d, regId = %s", TAG, uid, regId));
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.register(context, uid, PUSH_TYPE_VIVO, regId);

            IKLog.i("onGetPushToken", "initTxPush onGetPushToken vivo 开始回传之前 regId=" + regId);
            PushBridgePlugin.getInstance().onGetPushToken(regId, "vivo_register");
            PushManager.getInstance().onReceiveToken(context, PushType.VIVO, regId);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        if (sUID == uid) {
            // Clearing sUID stops VIVOMessageReceiver from registering later IDs for this user; no
            // server call is made.
            sUID = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils", "VIVOPushLoader" + "registerByDeviceId isSupport:" + PushClient.getInstance(context).isSupport());
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        String regId = PushClient.getInstance(context).getRegId();

        // Without an ID nothing is sent, and there is no fallback here.
        if (!TextUtils.isEmpty(regId)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_VIVO, regId);
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils", "VIVOPushLoader" + "unRegisterByDeviceId");
    }

}
