/*
 * Xiaomi push receiver that shares its static state with MiPushLoader. Pass-through content goes
 * straight to PassThroughHandler under type 3. A notification tap goes to NotificationHandler or
 * to the base receiver, depending on whether its content parses into a model with an app id and an
 * rc value. A successful register result puts the regId in MiPushLoader.sToken and uploads it for
 * the logged-in user.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.talrivan.cupid.push.LxXMPushMessageReceiver;
import com.talrivan.cupid.push.MiPushMessageContentModel;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.platform.PushBridgePlugin;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.utils.BuildProps;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

/**
 * 小米的透传消息
 */
public class MiMessageReceiver extends LxXMPushMessageReceiver {

    private static final String TAG = "MiMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // The raw content is passed on without an empty check.
        PassThroughHandler.handle(context, MiPushLoader.PUSH_TYPE_MI_PUSH, miPushMessage.getContent());
    }

    /**
     * 接收发送用户点击通知栏消息后调用的方法
     *
     * @param context 上下文
     * @param message 服务器下发的消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        IKLog.i(TAG, "onNotificationMessageClicked: miPushMessage = " + message);
        // Gson returns null for a null or empty content string, and content that is not JSON is
        // left null too; both fall to the first branch below.
        MiPushMessageContentModel miPushMessageContentModel = null;
        try {
            miPushMessageContentModel = new Gson().fromJson(message.getContent(), MiPushMessageContentModel.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Content with no model, an empty app id or a null rc goes to NotificationHandler. For
        // example, a model whose app id is "" takes this branch even when rc is set. Only a
        // complete model reaches the superclass.
        if (miPushMessageContentModel == null || TextUtils.isEmpty(miPushMessageContentModel.getAppId()) || miPushMessageContentModel.getRc()==null) {
            NotificationHandler.handle(context, MiPushLoader.PUSH_TYPE_MI_PUSH, message.getContent());
            return;
        }else {
            super.onNotificationMessageClicked(context, message);
        }


    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        IKLog.d(TAG, "onNotificationMessageArrived: " + message.getContent());
    }

    /**
     * 接收发送注册成功后调用的方法
     *
     * @param context 上下文
     * @param message 服务器下发的消息
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Base register handling runs only where BuildProps reports Xiaomi, but the upload below
        // runs on any device.
        if(BuildProps.isXiaomi()){
            super.onReceiveRegisterResult(context, message);
        }

        String command = message.getCommand();

        List<String> args = message.getCommandArguments();

        // The regId is the first command argument; a null or empty list leaves it null, which
        // fails the check below.
        String cmdArg1 = ((args != null && args.size() > 0) ? args.get(0) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L && !TextUtils.isEmpty(cmdArg1)) {
                // With no logged-in uid the regId is neither cached nor uploaded here;
                // MiPushLoader.register can later read it through getRegId.
                if (MiPushLoader.sUID > 0) {
                    // Only the first regId is cached and announced; a later, different one is
                    // still uploaded but leaves sToken unchanged.
                    if(TextUtils.isEmpty(MiPushLoader.sToken) ){
                        MiPushLoader.sToken = cmdArg1;
                        PushBridgePlugin.getInstance().onGetPushToken(cmdArg1,"xiaomi_receiver");
                    }
                    RegisterHelper.register(context, MiPushLoader.sUID, MiPushLoader.PUSH_TYPE_MI_PUSH, cmdArg1);
                }
            }
        }
    }


}
