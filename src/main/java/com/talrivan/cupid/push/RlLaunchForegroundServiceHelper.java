/*
 * Starts or stops ForegroundService from the application context, passing title, content and route
 * as intent extras; any Throwable is swallowed, so callers get no signal of failure.
 */
package com.talrivan.cupid.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavatro.cyvozo.base.utils.GlobalContext;

public class RlLaunchForegroundServiceHelper {

  /**
   * title, content and route (the deep link the notification opens) go on the intent.
   */
  public static void startForegroundService(String title, String content, String route) {
    try {
      Context context = GlobalContext.getAppContext();
      Intent intent = new Intent(context, ForegroundService.class);
      intent.putExtra("title", title).putExtra("content", content).putExtra("route", route);
      // From Android O on, startForegroundService is used, and the service must then call
      // startForeground within the system's time limit.
      startForegroundServiceByIntent(context, intent);
    } catch (Throwable ignored) {
    }
  }

  public static void stopForegroundService() {
    try {
      Context context = GlobalContext.getAppContext();
      Intent intent = new Intent(context, ForegroundService.class);
      // Stopping needs only the component, so no extras are set.
      context.stopService(intent);
    } catch (Throwable ignored) {
    }
  }

  private static void startForegroundServiceByIntent(Context context, Intent intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }
}
