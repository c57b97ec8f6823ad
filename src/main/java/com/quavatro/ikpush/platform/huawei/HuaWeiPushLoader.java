/*
 * Huawei push loader: init turns on HMS auto-init. register and registerByDeviceId upload the
 * token cached in HuaWeiMessageService.sTOKEN when one exists; otherwise they leave sUId or
 * sDeviceId for HuaWeiMessageService.onNewToken to act on.
 */
package com.quavatro.ikpush.platform.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessaging;
import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

/**
 * 华为推送
 */
public class HuaWeiPushLoader extends PushLoader {

    /**
     * hms push type
     */
    public static final int PUSH_TYPE_HMS = 8;

    /**
     * Zero means no user; HuaWeiMessageService uploads for the user only above zero.
     */
    protected static int sUId;
    protected static boolean sDeviceId;



    @Override
    public void init(Context context) {
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
    }

    @Override
    public void register(Context context, int uId) {
        // Set even when no token exists yet, so the service can upload later.
        sUId = uId;
        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.register(context, uId, PUSH_TYPE_HMS, HuaWeiMessageService.sTOKEN);
        }
    }

    @Override
    public void unRegister(Context context, int uid) {
        // Only the matching uid is cleared.
        if (sUId == uid) {
            sUId = 0;
        }
    }

    @Override
    public void registerByDeviceId(Context context) {
        IKLog.d("PushUtils","HuaWeiPushLoader registerByDeviceId");
        if (!TextUtils.isEmpty(HuaWeiMessageService.sTOKEN)) {
            RegisterHelper.registerByDeviceId(context, PUSH_TYPE_HMS, HuaWeiMessageService.sTOKEN);
        } else {
            // Deferred until the next token; when a token is already cached the flag keeps its
            // previous value.
            sDeviceId = true;
        }
    }

    @Override
    public void unRegisterByDeviceId(Context context) {
        IKLog.d("PushUtils","HuaWeiPushLoader unRegisterByDeviceId");
        sDeviceId = false;
    }
}
