/*
 * Handles Huawei HMS callbacks. A new non-empty token is cached in sTOKEN and uploaded for the
 * user or by device id when HuaWeiPushLoader has recorded such a request. The token is then passed
 * to PushBridgePlugin and PushManager. Non-empty data messages go to PassThroughHandler under type
 * 8. The token cache lives here, and HuaWeiPushLoader reads it.
 */
package com.quavatro.ikpush.platform.huawei;

import android.text.TextUtils;

import com.huawei.hms.push.RemoteMessage;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.platform.hms.HMSPushService;

/**
 * 华为的透传消息
 */

public class HuaWeiMessageService extends HMSPushService {

    private static final String TAG = "HuaWeiMessageService";
    /**
     * Null until the first non-empty token; HuaWeiPushLoader tests it with TextUtils.isEmpty
     * before uploading.
     */
    public static String sTOKEN = null;

    /**
     * 当SDK从华为Push Kit平台获取到Token时会触发此方法，返回 Token参数。
     *
     * @param token 设备标识。
     */
    @Override
    public void onNewToken(String token) {
        IKLog.d(TAG, "onNewToken: token = " + token);
        super.onNewToken(token);

        // Empty tokens return early and never overwrite a cached one.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        sTOKEN = token;
        /**1 登录 正常上报*/
        if(HuaWeiPushLoader.sUId>0){
            // Reached only while sUId is above zero, that is after register and before unRegister
            // with the same uid.
            IKLog.i("onGetPushToken","initTxPush onGetPushToken huawei token="+token);
            RegisterHelper.register(getApplicationContext(), HuaWeiPushLoader.sUId, HuaWeiPushLoader.PUSH_TYPE_HMS, token);
        }
        /**1 反控制推送*/
        if(HuaWeiPushLoader.sDeviceId){
            // sDeviceId is left set, so each later token is registered by device id again.
            IKLog.i("onGetPushToken","initTxPush onGetPushToken huaweiDevice token="+token);
            RegisterHelper.registerByDeviceId(getApplicationContext(), HuaWeiPushLoader.PUSH_TYPE_HMS, token);
        }


        IKLog.i("onGetPushToken","initTxPush onGetPushToken huawei 开始回传之前 token="+token);

        // Forwarded for every non-empty token whether or not either upload ran.
        PushBridgePlugin.getInstance().onGetPushToken(token,"huawei_service");
        PushManager.getInstance().onReceiveToken(getApplicationContext(), PushType.HUAWEI,token);
    }

    /**
     * 透传消息接收回调，可以通过{@link com.huawei.hms.push.RemoteMessage#getData()}
     * 获取透传消息详情。
     *
     * @param message RemoteMessage参数，其中包含了透传消息详情，
     *                通过 {@link com.huawei.hms.push.RemoteMessage#getData()}
     *                获取透传消息内容。
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        IKLog.d(TAG, "onMessageReceived: ");
        super.onMessageReceived(message);
        String data = message.getData();
        // Messages without data are dropped after the superclass call above has already seen them.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        PassThroughHandler.handle(getApplicationContext(), HuaWeiPushLoader.PUSH_TYPE_HMS, data);
    }
}
