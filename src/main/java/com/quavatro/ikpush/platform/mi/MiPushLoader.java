/*
 * Xiaomi push loader that acts only where the manufacturer matches "XiaoMi", ignoring case. There,
 * init registers with MiPush using the app id and key from manifest meta-data and sends MiPush
 * logs to Logcat. The register methods upload the cached regId, reading it from
 * MiPushClient.getRegId when the cache is empty. MiMessageReceiver also fills sToken and reads
 * sUID, so a register result arriving after login is uploaded there.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.rong.push.PushManager;
import io.rong.push.PushType;

/**
 * 小米推送
 */
public class MiPushLoader extends PushLoader {

    public static final int PUSH_TYPE_MI_PUSH = 3;

    /**
     * log tag
     */
    private static final String TAG = "MiPushLoader";

    /**
     * Null until filled from getRegId here or by MiMessageReceiver; once set, neither path
     * replaces it.
     */
    public static String sToken;

    /**
     * Zero means no user; MiMessageReceiver uploads only when this is above zero.
     */
    protected static int sUID;

    @Override
    public void init(Context context) {
        // On any other manufacturer init does nothing, so no regId is requested.
        if(!"XiaoMi".equalsIgnoreCase(Build.MANUFACTURER)){
            return;
        }
        // 在主进程中用 meta-data 里的 appId/appKey 注册push服务，结果在 MiMessageReceiver 的 onReceiveRegisterResult 中返回
        if (PushUtils.isMainProcess(context)) {
            Bundle bundle = PushUtils.getMetaData(context);
            // Without meta-data the push registration is skipped, though the logger below is still
            // installed.
            if (bundle!=null){
                String appId = bundle.getString("MI_APP_ID");
                String appKey = bundle.getString("MI_APP_KEY");
                MiPushClient.registerPush(context,appId,appKey);
            }
        }

        // Installed in every process, not only the main one.
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        });
    }

    @Override
    public void register(Context context, int uid) {
        // The early return comes before sUID is set, so on other devices the receiver never
        // uploads for this user either.
        if(!"XiaoMi".equalsIgnoreCase(Build.MANUFACTURER)){
            return;
        }
        sUID = uid;
        // Falls back to the regId MiPush has stored when no register result has been cached yet.
        if(TextUtils.isEmpty(sToken)){
            String token = MiPushClient.getRegId(context);
            if(!TextUtils.isEmpty(token)){
                sToken = token;
            }
        }
        // Without a regId nothing is sent; MiMessageReceiver uploads it when the register result
        // arrives, since sUID is now set.
        if(!TextUtils.isEmpty(sToken)){
            PushBridgePlugin.getInstance().onGetPushToken(sToken,"xiaomi_register");
            PushManager.getInstance().onReceiveToken(context,PushType.XIAOMI,sToken);
            RegisterHelper.register(context, uid, PUSH_TYPE_MI_PUSH, sToken);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        // Only the matching uid is cleared.
        if (uid == sUID) {
            sUID = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        if(!"XiaoMi".equalsIgnoreCase(Build.MANUFACTURER)){
            return;
        }
        IKLog.d("PushUtils", "MiPushLoader registerByDeviceId");
        if(TextUtils.isEmpty(sToken)){
            String token = MiPushClient.getRegId(context);
            if(!TextUtils.isEmpty(token)){
                sToken = token;
            }
        }
        // No deferred flag exists here: with no regId yet, this device-id registration is not
        // sent, and the receiver's register result does not send it later.
        if(!TextUtils.isEmpty(sToken)){
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_MI_PUSH, sToken);
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        // Only logs; this loader keeps no device-id state to clear.
        IKLog.d("PushUtils", "MiPushLoader unRegisterByDeviceId");
    }

}
