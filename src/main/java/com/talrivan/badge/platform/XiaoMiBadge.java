/*
 * Shows a badge count by posting a notification that carries the number, for the launcher packages
 * it lists. On Android O and later it first creates a notification channel with badges enabled. It
 * then builds the notification, tries to set a message count on a hidden field through reflection,
 * and posts it. The result is false only when no NotificationManager is available; otherwise it is
 * true, even if the reflective step fails.
 */
package com.talrivan.badge.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talrivan.badge.R;
import com.talrivan.badge.utils.ComponentNameUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

class XiaoMiBadge implements Badge {

    @Override
    public boolean updateBadgeCount(Context context, int badgeCount) {
        return changeBadgeNumber(context, badgeCount);
    }

    private boolean changeBadgeNumber(Context context, int badgeCount) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return false;
        }

        // On API 26 and later the channel must exist before posting, and its id matches the one
        // given to the builder below. Creating a channel that already exists does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("badge",
                "badge", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            nm.createNotificationChannel(channel);
        }

        ComponentName componentName = ComponentNameUtil.getLauncherComponentName(context);
        // Tapping the notification opens this app's launcher activity, and auto-cancel then
        // removes the notification.
        Intent i = new Intent().setComponent(componentName);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
        Notification notification = new NotificationCompat.Builder(context, "badge")
            .setContentTitle("")
            .setContentText("")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .setNumber(badgeCount)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
            .build();
        // The reflective step is best effort: if the field or method is absent, the exception is
        // printed and the plain notification is still posted.
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed id 0 means each call replaces the previous badge notification instead of adding
        // another.
        nm.notify(0, notification);
        return true;
    }

    @Override
    public List<String> getSupportLaunchers() {
        return Arrays.asList("com.miui.miuilite",
            "com.miui.home",
            "com.miui.miuihome",
            "com.miui.miuihome2",
            "com.miui.mihome",
            "com.miui.mihome2",
            "com.i.miui.launcher");
    }
}
