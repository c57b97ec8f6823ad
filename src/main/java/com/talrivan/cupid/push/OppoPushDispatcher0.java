package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class OppoPushDispatcher0 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        jumpToMainActivity(intent);
    }

    private void jumpToMainActivity(Intent intent) {
        final String appData = intent.getStringExtra("data");

        if (TextUtils.isEmpty(appData)) {
            if (PushUtils.noOtherActivity(this)) {
                Intent resultIntent = new Intent();
                resultIntent.setAction(Intent.ACTION_VIEW);
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri = Uri.parse(String.format("rong://%s/push_message/%s", getPackageName(), ""));
                resultIntent.setData(uri);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultIntent);
            }
            finish();
            return;
        }

        // The payload reaches NotificationHandler before the activity check, so it is reported
        // even when nothing is started here.
        NotificationHandler.handle(this, OppoPushLoader.PUSH_TYPE_OPPO, appData);

        final Handler handler = new Handler();
        // A Handler created on the main thread posts this Runnable to the main looper, so the
        // check and the launch run after the current onCreate or onNewIntent call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (PushUtils.noOtherActivity(OppoPushDispatcher0.this)) {
                    try {
                        JSONObject jsonObject = new JSONObject(appData);
                        String link = jsonObject.optString("link");
                        // An empty link starts nothing, and the activity still finishes below.
                        if (!TextUtils.isEmpty(link)) {
                            Log.e("OppoPushDispatcher", "收到通知类型消息 link is not Empty");
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(Intent.ACTION_VIEW);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The link travels in the extras, not the URI.
                            // PushLinkExtractor.extract reads it through its isInkePush branch.
                            Uri uri = Uri.parse(String.format("rong://%s/push_message/%s", getPackageName(), ""));
                            resultIntent.setData(uri);
                            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            resultIntent.putExtra("isInkePush", true);
                            resultIntent.putExtra("link", link);
                            startActivity(resultIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("OppoPushDispatcher", "收到通知消息解析失败~ " + Log.getStackTraceString(e));
                    }
                }
                // finish runs whether the link was empty, the JSON failed, or another activity
                // existed.
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent is routed the same way as the one from onCreate, so a second tap that
        // reaches this instance is not dropped.
        jumpToMainActivity(intent);
    }
}
