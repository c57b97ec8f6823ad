/*
 * Turns taps on vivo push notifications into activity launches. If the tap's custom parameters
 * hold appData, that value is wrapped in a PushNotificationMessage and sent to MainActivity,
 * marked as a Rong push, and the superclass handling is skipped. Any other tap runs the superclass
 * handling first. Then, if PushUtils reports no other activity and the skip content is JSON with a
 * non-empty link, it starts LauncherActivity with that link flagged as an Inke push. The extras
 * set here are the ones PushLinkExtractor.extract looks for.
 */
package com.talrivan.cupid.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.quavatro.ikpush.platform.vivo.VIVOMessageReceiver;
import com.quavatro.ikpush.utils.PushUtils;
import com.vivo.push.model.UPSNotificationMessage;

import io.rong.push.PushType;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;

public class CupidVivoPushMessageReceiver extends VIVOMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {

        // 自定义键值对中带有appData时，直接交给MainActivity处理跳转
        if (msg.getParams() != null && msg.getParams().size() > 0 && msg.getParams().containsKey("appData")) {
            String appData = msg.getParams().get("appData");
            PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
            pushNotificationMessage.setPushData(appData);
            Intent intent = new Intent();
            // pushType, message and isRongPush feed the Rong branch of PushLinkExtractor.extract,
            // which takes the link from the message's push data.
            intent.putExtra("pushType", PushType.VIVO.getName());
            intent.putExtra("message", pushNotificationMessage);
            intent.putExtra("isRongPush", true);
            intent.setPackage(context.getPackageName());
            // A context that is not an activity needs NEW_TASK to start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);

        } else {
            super.onNotificationMessageClicked(context, msg);
            // Nothing extra is launched when other activities exist. A non-empty skip content that
            // is not valid JSON lands in the catch and is only logged.
            if (PushUtils.noOtherActivity(context) && !TextUtils.isEmpty(msg.getSkipContent())) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.getSkipContent());
                    String link = jsonObject.optString("link");

                    // A missing link makes optString return an empty string, so no activity is
                    // started.
                    if (!TextUtils.isEmpty(link)) {

                        Log.e("VIVOPushMessageReceiver", "收到通知类型消息 link is not Empty");
                        Intent intent = new Intent(context, LauncherActivity.class);
                        intent.putExtra("isInkePush", true);
                        intent.putExtra("link", link);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("HuaWeiPushDispatcher", "收到通知消息解析失败~ " + Log.getStackTraceString(e));
                }

            }
        }
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        super.onReceiveRegId(context,s);
    }

}
