/*
 * Trampoline activity for Huawei notification taps. It passes the intent's "data" extra to
 * NotificationHandler with type 8, then closes itself, and finishes at once when the extra is
 * missing or empty.
 */
package com.quavatro.ikpush.platform.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

/**
 * 华为的通知栏消息跳转
 *
 */
@Deprecated
public class HuaWeiPushDispatcher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        String data = getIntent().getStringExtra("data");
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        NotificationHandler.handle(this, HuaWeiPushLoader.PUSH_TYPE_HMS, data);
        // finish is posted rather than called directly, so it runs after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
