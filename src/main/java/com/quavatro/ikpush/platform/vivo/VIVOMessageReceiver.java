/*
 * Receives vivo push events: a clicked notification's skip content goes to NotificationHandler
 * with push type 10, and a newly delivered registration ID is sent to the server for the user held
 * in VIVOPushLoader.sUID.
 */
package com.quavatro.ikpush.platform.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.register.RegisterHelper;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

@Deprecated
public class VIVOMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        NotificationHandler.handle(context, VIVOPushLoader.PUSH_TYPE_VIVO, message.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // sUID is 0 until VIVOPushLoader.register runs and after a matching unRegister, so IDs
        // arriving then are dropped.
        if (!TextUtils.isEmpty(regId) && VIVOPushLoader.sUID > 0) {
            RegisterHelper.register(context, VIVOPushLoader.sUID, VIVOPushLoader.PUSH_TYPE_VIVO, regId);
        }
    }
}
