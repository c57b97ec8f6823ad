/*
 * Shows a single floating call banner as an overlay window above other apps: the first show builds
 * an RlFloatCallView and adds it to the WindowManager, later shows while it is attached only
 * refresh the view's data, and dismiss removes it. The isNotificationViewDismiss flag is the only
 * record of whether the view is attached, so show and dismiss must go through this singleton.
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
import com.talrivan.cupid.push.floatwindow.widget.RlFloatCallView;

public class RlCallNotificationWindowManager {
  private static volatile RlCallNotificationWindowManager instance;
  private WindowManager windowManager = null;
  private RlFloatCallView notificationView = null;
  /**
   * True while no view is attached; it is set false before the add attempt and reset to true if
   * the add fails.
   */
  private boolean isNotificationViewDismiss = true;
  private static final String TAG = "CallNotification";

  /**
   * Double-checked locking on the volatile field creates one instance across threads.
   */
  public static RlCallNotificationWindowManager getInstance() {
    if (instance == null) {
      synchronized (RlCallNotificationWindowManager.class) {
        if (instance == null) {
          instance = new RlCallNotificationWindowManager();
        }
      }
    }
    return instance;
  }

  public void showNotificationWindow(
      Context context,
      String title,
      String content,
      String imageUrl,
      String btnText,
      int callType,
      RlCallListener rlCallListener) {
    if (!isNotificationViewDismiss) {
      // While attached, the existing view is reused and only its data and listener change.
      notificationView.setData(title, content, imageUrl, btnText, callType, rlCallListener);
    } else {
      // Set before adding; a failed add resets it so the next show tries to add again.
      isNotificationViewDismiss = false;
      addNotificationView(context, title, content, imageUrl, btnText, callType, rlCallListener);
    }
  }

  public void dismissNotificationWindow() {
    // Dismissing when nothing was added only logs and returns.
    if (isNotificationViewDismiss) {
      Log.e(TAG, "call window can not be dismiss cause it has not been added");
      return;
    }
    // Set before removal, so even if removal throws the window counts as gone and the next show
    // adds a new view.
    isNotificationViewDismiss = true;
    try {
      if (windowManager != null && notificationView != null) {
        windowManager.removeViewImmediate(notificationView);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //添加呼出通知条
  private void addNotificationView(
      Context context,
      String title,
      String content,
      String imageUrl,
      String btnText,
      int callType,
      RlCallListener rlCallListener) {
    try {
      if (windowManager == null) {
        // Cached from the application context on first use and reused for later adds.
        windowManager =
            (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      }
      //获取窗口宽度
      Point point = new Point();
      windowManager.getDefaultDisplay().getSize(point);
      // Leaves 16dp on each side, so with x at 16dp the banner is centred; e.g. 1080px at density
      // 2.75 gives 1080 - 88 = 992px wide.
      int width = point.x - dp2px(context, 32);
      //设置窗口高度
      int height = dp2px(context, 123);
      //设置LayoutParams
      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.packageName = context.getPackageName();
      params.width = width;
      params.height = height;
      // 不获取焦点
      params.flags =
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
              | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
      //设置window type
      params.type =
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
              ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
              : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
      //设置背景透明
      params.format = PixelFormat.RGBA_8888;
      //左上角对齐
      params.gravity = Gravity.LEFT | Gravity.TOP;
      // With LEFT|TOP gravity these are offsets from the top-left corner.
      params.x = dp2px(context, 16);
      params.y = dp2px(context, 30);
      params.windowAnimations = R.style.notificationWindowAnimation;
      notificationView = new RlFloatCallView(context);
      notificationView.setData(title, content, imageUrl, btnText, callType, rlCallListener);
      // TYPE_APPLICATION_OVERLAY needs the draw-over-apps permission; without it addView throws
      // and the catch resets the flag.
      windowManager.addView(notificationView, params);
    } catch (Exception e) {
      isNotificationViewDismiss = true;
      e.printStackTrace();
    }
  }

  /**
   * Rounds half up for positive values: 123dp at density 2.75 is 338.25 + 0.5, truncated to 338px.
   */
  private int dp2px(Context context, float dipValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dipValue * scale + 0.5f);
  }
}
