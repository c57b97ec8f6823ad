package com.talrivan.cupid.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quavatro.cyvozo.logger.IKLog;
import com.xiaomi.mipush.sdk.MiPushMessage;

import io.rong.push.platform.mi.MiMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class LxXMPushMessageReceiver extends MiMessageReceiver {

    private static final String TAG = "LxXMPushMessageReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        IKLog.i(TAG, "onNotificationMessageClicked: miPushMessage = " + miPushMessage, new Object[0]);

        Gson gson = new Gson();
        // A content string that is not valid JSON leaves model null, and the link is still opened.
        MiPushMessageContentModel model = null;
        try {
            model = gson.fromJson(miPushMessage.getContent(), MiPushMessageContentModel.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The raw content goes into the URI path, so the intent always starts, whether or not the
        // content parsed.
        Uri uri = Uri.parse(String.format("rong://%s/push_message/%s", context.getPackageName(), miPushMessage.getContent()));
        intent.setData(uri);

        if (model != null) {
            String appData = model.getAppData();
            if (!TextUtils.isEmpty(appData)) {
                MiPushMessageContentModel.RcBean rc = model.getRc();
                if (rc != null && !TextUtils.isEmpty(rc.getId())) {
                    IKLog.w(TAG, "onNotificationMessageClicked: rc id = " + rc.getId(), new Object[0]);
                    try {
                        JSONObject jsonObject = new JSONObject(appData);
                        String data = jsonObject.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            // Example: data "page?id=7" with rc id "42" becomes
                            // "page?id=7&msgid=42". Missing or empty data leaves appData
                            // unchanged.
                            jsonObject.put("data", String.format("%s&msgid=%s", data, rc.getId()));
                            appData = jsonObject.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The link is stored in the singleton here. The appData extra lets extract's
                // appData branch find the same value. Because no rc extra is set, that branch uses
                // the single-argument form, and the msgid is already inside data.
                PushLinkExtractor.getInstance().extractAppData(appData);
                intent.putExtra("appData", appData);
            }
        }
        // NEW_TASK is needed because this starts an activity from a receiver's context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
