/*
 * Receives Honor push callbacks and works with HonorPushLoader through its static fields, so the
 * upload happens in whichever comes second: the token or the register call. Each new non-empty
 * token is cached in HonorPushLoader.sToken. It is uploaded for the current user or by device id
 * when either request is pending, then handed to PushBridgePlugin and PushManager. Non-empty
 * pass-through payloads go to PassThroughHandler under type 17.
 */
package com.quavatro.ikpush.platform.honour;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushDataMsg;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.cyvozo.logger.IKLog;

import io.rong.push.PushManager;
import io.rong.push.PushType;
import io.rong.push.platform.honor.HonorPushService;

/**
 * Honor透传消息
 *
 */

public class HonorMessageService extends HonorPushService {


    private static final String TAG = "HonorMessageService";


    /**
     * 当SDK从荣耀推送平台获取到Token时会触发此方法，返回 Token参数。
     *
     * @param token 设备标识。
     */
    @Override
    public void onNewToken(String token) {
        IKLog.d(TAG,"initTxPush onNewToken: token = " + token);
        super.onNewToken(token);
        // An empty token returns before the cache is touched, so an earlier valid token is kept.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HonorPushLoader.sToken = token;
        /**1 登录 正常上报*/
        if (HonorPushLoader.sUID > 0) {
            // sUID stays above zero from HonorPushLoader.register until unRegister with the same
            // uid, so a token that arrives after login is uploaded here.
            IKLog.i("onGetPushToken","initTxPush onNewToken Honor token="+token);
            RegisterHelper.register(getApplicationContext(), HonorPushLoader.sUID, HonorPushLoader.PUSH_TYPE_HONOR_PUSH, token);
        }
        /**1 反控制推送*/
        if (HonorPushLoader.sDeviceId) {
            // The device-id flag is not cleared here, so every later token is also registered by
            // device id until unRegisterByDeviceId runs.
            IKLog.i("onGetPushToken","initTxPush onNewToken HonorDevice token="+token);
            RegisterHelper.registerByDeviceId(getApplicationContext(), HonorPushLoader.PUSH_TYPE_HONOR_PUSH, token);
        }

        // Both notifications run for every non-empty token, whether or not either upload above
        // ran.
        PushBridgePlugin.getInstance().onGetPushToken(token,"Honor_service");
        PushManager.getInstance().onReceiveToken(getApplicationContext(), PushType.HONOR,token);


    }



    /**
     * SDK收到透传消息后，会触发此方法传送透传消息内容。
     *
     * @param message PushDataMsg参数，包含了透传消息内容。
     */
    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        IKLog.d(TAG, "initTxPush onMessageReceived: ");
        super.onMessageReceived(message);
        String data = message.getData();

        if (TextUtils.isEmpty(data)) {
            return;
        }
        PassThroughHandler.handle(getApplicationContext(), HonorPushLoader.PUSH_TYPE_HONOR_PUSH, data);
    }
}
