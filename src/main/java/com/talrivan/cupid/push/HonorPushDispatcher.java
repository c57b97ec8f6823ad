/*
 * Acts as a short-lived activity opened by Honor notification taps. It takes the JSON payload from
 * the data extra and passes it to NotificationHandler under the Honor channel code. It then
 * forwards the payload's link to the app and finishes. If PushUtils reports no other activity, it
 * starts LauncherActivity; otherwise it brings MainActivity's task forward. In both cases it
 * attaches the isInkePush and link extras that PushLinkExtractor.extract reads. An empty payload
 * or one that does not parse only opens LauncherActivity when no other activity exists, then
 * finishes.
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
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.utils.PushUtils;

import org.json.JSONObject;

public class HonorPushDispatcher extends Activity {


    public HonorPushDispatcher() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before any content is set, so it runs before the window is
        // used in any other way.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.launchTargetActivity();
    }

    private void launchTargetActivity() {
        String json = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(json)) {
            // Starting LauncherActivity only when no other activity exists avoids opening a second
            // copy of the app over one already running.
            if (PushUtils.noOtherActivity(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            finish();
            return;
        }
        // Honor's channel code; the Huawei and Oppo dispatchers pass their own.
        NotificationHandler.handle(this, HonorPushLoader.PUSH_TYPE_HONOR_PUSH, json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing link becomes an empty string and is still attached. The isInkePush branch
            // of PushLinkExtractor.extract then skips it and goes on to its later checks.
            String link = jsonObject.optString("link");
            if (PushUtils.noOtherActivity(this)) {
                Log.e("HonorPushDispatcher", "收到通知类型消息 link is not Empty");
                Intent intent = new Intent(this, LauncherActivity.class);
                intent.putExtra("isInkePush", true);
                intent.putExtra("link", link);
                startActivity(intent);
            } else {
                Intent resultIntent = new Intent(Intent.ACTION_MAIN);
                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(this, MainActivity.class);
                resultIntent.setComponent(cn);
                // Using the launcher action and category with RESET_TASK_IF_NEEDED brings the
                // existing task forward as a launcher tap would, rather than starting MainActivity
                // alone.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                resultIntent.putExtra("isInkePush", true);
                resultIntent.putExtra("link", link);
                startActivity(resultIntent);
            }
            // When parsing fails, the catch below opens the app and finishes instead.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("HonorPushDispatcher", "收到通知消息解析失败~ " + Log.getStackTraceString(e));
            if (PushUtils.noOtherActivity(this)) {
                startActivity(new Intent(this, LauncherActivity.class));
            }
            finish();
        }
    }
}
