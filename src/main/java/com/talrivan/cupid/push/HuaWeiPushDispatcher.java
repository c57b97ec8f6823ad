/*
 * Used as the entry activity for Huawei notification taps. It reads a JSON payload from the data
 * extra, reports it to NotificationHandler under the HMS channel code, and hands the payload's
 * link to the app through the isInkePush and link extras. A cold start goes through
 * LauncherActivity; an app that is already running is resumed through MainActivity's launcher
 * intent. It finishes in every path, including an empty payload or a JSON error.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class HuaWeiPushDispatcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content view exists.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        this.launchTargetActivity();
    }

    private void launchTargetActivity() {
        String json = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(json)) {
            if (PushUtils.noOtherActivity(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            finish();
            return;
        }
        // NotificationHandler receives the raw payload before any parsing, so it gets the payload
        // even if the JSON parse below fails.
        NotificationHandler.handle(this, HuaWeiPushLoader.PUSH_TYPE_HMS, json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            String link = jsonObject.optString("link");
            // PushUtils.noOtherActivity chooses between a cold start through LauncherActivity and
            // resuming the task through MainActivity.
            if (PushUtils.noOtherActivity(this)) {
                Log.e("HuaWeiPushDispatcher", "收到通知类型消息 link is not Empty");
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.putExtra("isInkePush", true);
                intent.putExtra("link", link);
                startActivity(intent);
            } else {
                Intent resultIntent = new Intent(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(this, MainActivity.class);
                resultIntent.setComponent(cn);
                // NEW_TASK with RESET_TASK_IF_NEEDED reuses the app's existing task instead of
                // stacking a fresh MainActivity on top of this activity.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                resultIntent.putExtra("isInkePush", true);
                resultIntent.putExtra("link", link);
                startActivity(resultIntent);
            }
            // When parsing fails, the catch below opens the app and finishes instead.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HuaWeiPushDispatcher", "收到通知消息解析失败~ " + Log.getStackTraceString(e));
            if (PushUtils.noOtherActivity(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            finish();
        }
    }
}
