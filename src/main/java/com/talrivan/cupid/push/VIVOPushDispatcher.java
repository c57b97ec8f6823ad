/*
 * Activity that receives a vivo notification tap, reads the data extra and hands it to
 * NotificationHandler as a vivo push before closing itself; with no data it just finishes.
 */
package com.talrivan.cupid.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;

public class VIVOPushDispatcher extends Activity {
  private static final String TAG = "VIVOPushDispatcher";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i(TAG, "onCreate: ");

    // Must precede any content setup; this activity sets no layout.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    Intent intent = getIntent();
    long messageId = intent.getLongExtra("vivo_push_messageId", 0L);
    String data = intent.getStringExtra("data");
    Log.i(TAG, "onCreate messageId:" + messageId);
    Log.i(TAG, "onCreate data:" + data);

    if (TextUtils.isEmpty(data)) {
      finish();
    } else {
      // Posting defers the hand-off until after onCreate returns; finish is called first, so the
      // activity is already closing when the handler runs.
      new Handler().post(
          new Runnable() {
            @Override
            public void run() {
              finish();
              NotificationHandler.handle(VIVOPushDispatcher.this, VIVOPushLoader.PUSH_TYPE_VIVO, data);
            }
          });
    }
  }
}
