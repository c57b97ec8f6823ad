// Stand-in for the RongCloud push SDK's MiMessageReceiver (io.rong.push.platform.mi): its Xiaomi
// receiver, which hands the regId of a successful registration to PushManager.
package io.rong.push.platform.mi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import io.rong.push.PushManager;
import io.rong.push.PushType;

public class MiMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> args = message.getCommandArguments();
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
                && args != null && !args.isEmpty()) {
            PushManager.getInstance().onReceiveToken(context, PushType.XIAOMI, args.get(0));
        }
    }
}
