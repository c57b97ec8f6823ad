/*
 * Trampoline activity started with a string extra named "data": a non-empty payload goes to
 * NotificationHandler tagged with the OPPO push type (9), then the activity closes without showing
 * content of its own.
 */
package com.quavatro.ikpush.platform.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

public class OppoPushDispatcher0 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        String data = getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }

        NotificationHandler.handle(this, OppoPushLoader.PUSH_TYPE_OPPO, data);

        // Finishing is posted to this thread's looper instead of being done inline, so it runs
        // only after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        
    }
}
