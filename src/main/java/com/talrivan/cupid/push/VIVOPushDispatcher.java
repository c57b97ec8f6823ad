package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

/**
 * Trampoline activity opened by vivo notification clicks; it hands the payload on and closes.
 */
public class VIVOPushDispatcher extends Activity {
  private static final String TAG = "VIVOPushDispatcher";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate: ");

    // requestFeature only works before content is set, so it stays ahead of any layout.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    Intent intent = getIntent();
    long messageId = intent.getLongExtra("vivo_push_messageId", 0L);
    String data = intent.getStringExtra("data");
    Log.i(TAG, "onCreate messageId:" + messageId);
    Log.i(TAG, "onCreate data:" + data);

    // With no data there is nothing to route, so the activity closes at once.
    if (TextUtils.isEmpty(data)) {
      finish();
    } else {
      // Deferred to the next loop pass so handling runs after onCreate returns; finish comes
      // before the handler call.
      new Handler().post(
          new Runnable() {
            @Override
            public void run() {
              finish();
              // The 10 is passed through unchanged to NotificationHandler.
              NotificationHandler.handle(VIVOPushDispatcher.this, 10, data);
            }
          });
    }
  }
}
