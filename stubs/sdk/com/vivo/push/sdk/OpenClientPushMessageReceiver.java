// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver (com.vivo.push.sdk). The push
// service delivers by broadcast, action com.vivo.pushclient.action.RECEIVE: extra "regId" a new
// regId (kept for PushClient.getRegId), extra "notification" (an UPSNotificationMessage) a click.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("regId")) {
            String regId = intent.getStringExtra("regId");
            PushClient.sRegId = regId;
            onReceiveRegId(context, regId);
        }
        UPSNotificationMessage message = (UPSNotificationMessage) intent.getSerializableExtra("notification");
        if (message != null) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
