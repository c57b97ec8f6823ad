/*
 * Uploads the Honor push token for a user id or by device id once a token exists. Until then it
 * records the request in static fields that HonorMessageService.onNewToken reads when the token
 * arrives. init starts the Honor client, and the token reaches this class only when
 * HonorMessageService writes sToken. sToken, sUID and sDeviceId are process-wide and shared by
 * every instance.
 */
package com.quavatro.ikpush.platform.honour;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushClient;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushManager;
import io.rong.push.PushType;

public class HonorPushLoader extends PushLoader {


    /**
     * Honor push type
     *
     */
    public static final int PUSH_TYPE_HONOR_PUSH = 17;

    /**
     * log tag
     */
    private static final String TAG = "HonorPushLoader";
    /**
     * Empty, not null, until the first non-empty token, so TextUtils.isEmpty covers the unset
     * case.
     */
    public static String sToken = "";
    /**
     * Zero means no user; onNewToken uploads for the user only when this is above zero.
     */
    public static int sUID;
    protected static boolean sDeviceId;


    @Override
    public void init(Context context) {
        HonorPushClient.getInstance().init(context, true);
    }


    @Override
    public void register(Context context, int uID) {
        // Stored before the manufacturer check, so on a non-Honor device a later onNewToken still
        // uploads for this uid.
        HonorPushLoader.sUID = uID;

        String manufacturer = Build.MANUFACTURER;
        // The match ignores case, so "honor" and "HONOR" both pass; any other brand skips the
        // immediate upload.
        boolean isHonor = manufacturer.equalsIgnoreCase("HONOR");

        if (isHonor) {
            IKLog.i(TAG, "initTxPush HonorPushLoader register uid="+uID+" ;token="+sToken+" ;机型="+manufacturer);
            // With no token yet nothing is sent now; onNewToken uploads once the token arrives,
            // because sUID is already set.
            if (!TextUtils.isEmpty(sToken)) {
                RegisterHelper.register(context, uID, PUSH_TYPE_HONOR_PUSH, sToken);
                IKLog.i("onGetPushToken","initTxPush onGetPushToken honor 开始回传之前 uid="+uID+" ;token="+sToken);
                PushBridgePlugin.getInstance().onGetPushToken(sToken,"Honor_register");
                PushManager.getInstance().onReceiveToken(context, PushType.HONOR, sToken);
            }
        }


    }

    /**
     * Unregister.
     *
     * @param context the Context
     * @param uid     the uid
     */
    @Override
    public void unRegister(Context context, int uid) {
        // Only the uid currently held is cleared; unregistering another uid leaves it, and later
        // tokens still upload for it.
        if (uid == sUID) {
            sUID = 0;
        }
    }

    /**
     * Register by device id.
     *
     * @param context the Context
     */
    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils","initTxPush HonorPushLoader registerByDeviceId");
        if (!TextUtils.isEmpty(sToken)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_HONOR_PUSH, sToken);
        } else {
            // Deferred: onNewToken sees this flag and registers by device id when the token comes.
            // When a token already exists the flag is not set, so later tokens do not re-register
            // by device id.
            sDeviceId = true;
        }
    }

    /**
     * Un register by device id.
     *
     * @param context the Context
     */
    @Override
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils","initTxPush HonorPushLoader unRegisterByDeviceId");
        // Clearing the flag stops future tokens from registering by device id; nothing is sent
        // here to undo an earlier registration.
        sDeviceId = false;
    }
}
