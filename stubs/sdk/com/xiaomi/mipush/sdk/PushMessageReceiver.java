// Stand-in for the Xiaomi push SDK's PushMessageReceiver (com.xiaomi.mipush.sdk). The push service
// delivers by broadcast: action com.xiaomi.mipush.RECEIVE_MESSAGE with extra "command" (a
// MiPushCommandMessage: a register result) or "message" (a MiPushMessage: pass-through when
// passThrough is 1, otherwise a notification click), and action com.xiaomi.mipush.MESSAGE_ARRIVED
// with "message" when a notification is shown.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public final void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if (command != null) {
            List<String> args = command.getCommandArguments();
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand()) && command.getResultCode() == 0
                    && args != null && !args.isEmpty()) {
                MiPushClient.sRegId = args.get(0);
            }
            onReceiveRegisterResult(context, command);
        } else if (message != null && ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (message != null && message.getPassThrough() == 1) {
            onReceivePassThroughMessage(context, message);
        } else if (message != null) {
            onNotificationMessageClicked(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
