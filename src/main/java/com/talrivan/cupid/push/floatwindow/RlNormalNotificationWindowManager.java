/*
 * Shows one floating notification banner as an overlay window, mirroring the call banner manager
 * but with an RlFloatNotificationView and a shorter window: the first show adds the view, shows
 * while attached refresh it in place, and dismiss removes it. State lives in this singleton's
 * attached flag, so show and dismiss calls must pair through getInstance.
 */
package com.talrivan.cupid.push.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.talrivan.cupid.R;
import com.talrivan.cupid.push.floatwindow.widget.RlFloatNotificationView;

public class RlNormalNotificationWindowManager {
  private static volatile RlNormalNotificationWindowManager instance;
  private WindowManager windowManager = null;
  private RlFloatNotificationView notificationView = null;
  /**
   * True while nothing is attached; cleared before adding and set again if the add fails.
   */
  private boolean isNotificationViewDismiss = true;
  private static final String TAG = "NormalNotification";

  /**
   * Lazily created once via double-checked locking on the volatile field.
   */
  public static RlNormalNotificationWindowManager getInstance() {
    if (instance == null) {
      synchronized (RlNormalNotificationWindowManager.class) {
        if (instance == null) {
          instance = new RlNormalNotificationWindowManager();
        }
      }
    }
    return instance;
  }

  public void showNotificationWindow(Context context, String title, String content, String imageUrl, String btnText, RlCallListener rlCallListener) {
    if (!isNotificationViewDismiss) {
      // Reuses the attached view, replacing its data and listener.
      notificationView.setData(title, content, imageUrl, btnText, rlCallListener);
    } else {
      // Cleared before the add; addNotificationView sets it back if adding throws.
      isNotificationViewDismiss = false;
      addNotificationView(context, title, content, imageUrl, btnText, rlCallListener);
    }
  }

  public void dismissNotificationWindow() {
    if (isNotificationViewDismiss) {
      Log.e(TAG, "call window can not be dismiss cause it has not been added");
      return;
    }
    // Flagged as dismissed before removal, so a failed removal still lets the next show add a new
    // view.
    isNotificationViewDismiss = true;
    try {
      if (windowManager != null && notificationView != null) {
        windowManager.removeViewImmediate(notificationView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //添加通知条
  private void addNotificationView(Context context, String title, String content, String imageUrl, String btnText, RlCallListener rlCallListener) {
    try {
      if (windowManager == null) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      }
      //获取窗口宽度
      Point point = new Point();
      windowManager.getDefaultDisplay().getSize(point);
      // Same 16dp side margins as the call banner; the height below is 90dp, e.g. 248px at density
      // 2.75 (247.5 + 0.5 = 248).
      int width = point.x - dp2px(context, 32);
      //设置窗口高度
      int height = dp2px(context, 90);

      //设置LayoutParams
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.packageName = context.getPackageName();
      params.width = width;
      // The flags below keep the banner unfocused and let touches outside it reach the window
      // beneath.
      params.height = height;
      // 不获取焦点
      params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
          | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
          | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
          | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
      //设置window type
      params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
          WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
      //设置背景透明
      params.format = PixelFormat.RGBA_8888;
      //左上角对齐
      params.gravity = Gravity.LEFT | Gravity.TOP;
      params.x = dp2px(context, 16);
      // Places the banner 30dp below the top edge and 16dp in from the left.
      params.y = dp2px(context, 30);
      params.windowAnimations = R.style.notificationWindowAnimation;
      notificationView = new RlFloatNotificationView(context);
      notificationView.setData(title, content, imageUrl, btnText, rlCallListener);
      // Throws without overlay permission or on a bad window; the catch restores the flag so later
      // shows retry.
      windowManager.addView(notificationView, params);
    } catch (Exception e) {
      isNotificationViewDismiss = true;
      e.printStackTrace();
    }
  }

  private int dp2px(Context context, float dipValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds positive results to the nearest pixel.
    return (int) (dipValue * scale + 0.5f);
  }
}
