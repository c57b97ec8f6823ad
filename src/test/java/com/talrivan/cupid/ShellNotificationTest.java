/*
 * Checks notifications that Dart posts on the notification channel. A message notification is
 * keyed by uid, opens MainActivity with the deep link and starts ForegroundService. A call posted
 * through the launcher variant uses the call channel and opens LauncherActivity, and it raises a
 * float bar whose hang-up sends hangUpCall with the liveId back to Dart. The cancel calls remove
 * one notification, then all. A second test shows a bare engine with only the notification plug-in
 * and no activity can still post.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrivan.cupid.push.ForegroundService;
import com.talrivan.cupid.push.floatwindow.RlCallNotificationWindowManager;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.RlNotificationPlugin;

/** Notifications Dart posts: the system notification, the keep-alive service and the call bar. */
@RunWith(RobolectricTestRunner.class)
public class ShellNotificationTest {
    /**
     * Dart calls arrive on this channel, and replies such as hang-up go back on
     * notification_callback.
     */
    private static final String NOTIFICATION = "com.talrivan.cupid/notification";

    @Test
    public void messagesAndCallsAreNotifiedAndAHangUpIsToldToDart() {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // voiceOn is "1" and liveType is empty, so a plain message notification is expected.
        assertNull(DartCalls.call(dart, NOTIFICATION, "sendNotificationWithMain", ShellApp.args("icon", "", "title", "Ann",
                "desc", "hi", "uid", "42", "deeplink", "cupid://chat/42", "liveType", "", "voiceOn", "1")));
        // The uid "42" becomes the notification id.
        Notification message = shadowOf(manager).getNotification(42);
        assertEquals("Ann", message.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("LXMsgArrive", message.getChannelId());
        Intent open = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cupid://chat/42", open.getStringExtra("cupidDeepLink"));
        // Posting also starts the foreground service.
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Overlay permission must be granted before the call, or the float bar window cannot be
        // added.
        ShadowSettings.setCanDrawOverlays(true);
        DartCalls.call(dart, NOTIFICATION, "sendNotificationWithLauncher", ShellApp.args("title", "Bob", "desc", "calling",
                "uid", "", "liveId", "77", "fakeCall", "0", "deeplink", "cupid://live/77", "liveType", "1"));
        // The call has an empty uid and is found under id 1000.
        Notification call = shadowOf(manager).getNotification(1000);
        assertEquals("LXVideoCall", call.getChannelId());
        assertEquals(LauncherActivity.class.getName(), shadowOf(call.contentIntent).getSavedIntent().getComponent().getClassName());
        // The bar view is private to the window manager and is read by reflection.
        View bar = ReflectionHelpers.getField(RlCallNotificationWindowManager.getInstance(), "notificationView");
        bar.findViewById(R.id.rl_float_hang_up).performClick();
        // awaitSent waits for one outgoing message on the callback channel. The payload is a map
        // that carries the call's liveId.
        DartExecutor.ToDart hangUp = DartCalls.awaitSent(dart, "com.talrivan.cupid/notification_callback", 1).get(0);
        assertEquals("hangUpCall", hangUp.method);
        assertEquals("77", ((Map<?, ?>) hangUp.payload).get("liveId"));

        assertNull(DartCalls.call(dart, NOTIFICATION, "cancelNotification", null));
        // cancelNotification with no arguments removes one of the two, leaving 1.
        // cancelAllNotification then empties the manager.
        assertEquals(1, shadowOf(manager).size());
        assertNull(DartCalls.call(dart, NOTIFICATION, "cancelAllNotification", null));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void anEngineWithNoActivityStillNotifies() {
        ShellApp.start();
        // The false flag stops automatic plug-in registration, so only the notification plug-in is
        // on this engine.
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new RlNotificationPlugin());
        assertNull(DartCalls.call(engine.getDartExecutor(), NOTIFICATION, "sendNotificationWithMain", ShellApp.args("icon", "",
                "title", "Ann", "desc", "hi", "uid", "42", "deeplink", "cupid://chat/42", "liveType", "")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With no activity attached, the notification is still posted under the uid.
        assertEquals("Ann", shadowOf(manager).getNotification(42).extras.getString(Notification.EXTRA_TITLE));
    }
}
