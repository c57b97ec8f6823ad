/*
 * Job 5: a call notification posted through sendNotificationWithMain, its foreground service and
 * its float bar. With liveType "1" it uses the video call channel. The service started from it
 * carries the title and deep link. An overlay call bar appears, and hang-up tells Dart and removes
 * the bar. A later plain message uses the message channel, and its float view closes by its close
 * button.
 */
package com.talrivan.cupid.push;

import static com.talrivan.cupid.ShellApp.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.ikpush.PushAppTesting;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.R;
import com.talrivan.cupid.push.floatwindow.widget.RlFloatCallView;
import com.talrivan.cupid.push.floatwindow.widget.RlFloatNotificationView;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Job 5: a call or a message raises its notification, the foreground service and its float bar. */
@RunWith(RobolectricTestRunner.class)
public class PushCallWindowJobTest {

    @Test
    public void anIncomingCallShowsItsNotificationServiceAndCallBarAndHangsUp() {
        Application app = RuntimeEnvironment.getApplication();
        DartExecutor dart = PushAppTesting.startApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Granted after MainActivity is up and before the call, so the float windows can be added.
        ShadowSettings.setCanDrawOverlays(true);

        // liveType "1" with fakeCall "0" makes this a video call, although the same method posts
        // messages when liveType is absent.
        DartCalls.call(dart, "com.talrivan.cupid/notification", "sendNotificationWithMain", args(
                "title", "Amy", "desc", "invites you to a video call", "uid", "77", "liveId", "L1",
                "deeplink", "cupid://call?id=L1", "fakeCall", "0", "liveType", "1"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the uid, 77, and the call channel must also be created.
        assertEquals("LXVideoCall", shadowOf(nm).getNotification(77).getChannelId());
        assertNotNull(nm.getNotificationChannel("LXVideoCall"));

        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is replayed into a built service; startCommand takes flags 0 and
        // start id 1.
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("Amy", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("cupid://call?id=L1", shadowOf(foreground.contentIntent).getSavedIntent().getStringExtra("cupidDeepLink"));

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The most recently added window is taken as the call bar.
        RlFloatCallView bar = (RlFloatCallView) windows.get(windows.size() - 1);
        assertEquals("Amy", ((TextView) bar.findViewById(R.id.rl_float_title)).getText().toString());
        // For a video call, the answer button shows the video answer string.
        assertEquals(app.getString(R.string.rl_float_answer_video), ((TextView) bar.findViewById(R.id.rl_float_answer)).getText().toString());

        bar.findViewById(R.id.rl_float_hang_up).performClick();
        List<DartExecutor.ToDart> sent = DartCalls.awaitSent(dart, "com.talrivan.cupid/notification_callback", 1);
        assertEquals("hangUpCall", sent.get(0).method);
        assertEquals("L1", ((Map<?, ?>) sent.get(0).payload).get("liveId"));
        // Hanging up both sends hangUpCall with liveId L1 and removes the bar from the window
        // manager.
        assertTrue(!((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(bar));

        DartCalls.call(dart, "com.talrivan.cupid/notification", "sendNotificationWithMain", args(
                "title", "Bo", "desc", "hello", "uid", "78", "deeplink", "cupid://chat?uid=78"));
        assertEquals("LXMsgArrive", shadowOf(nm).getNotification(78).getChannelId());
        windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The message raises a notification float view, again the last window added.
        RlFloatNotificationView message = (RlFloatNotificationView) windows.get(windows.size() - 1);
        assertEquals("hello", ((TextView) message.findViewById(R.id.rl_float_content)).getText().toString());
        message.findViewById(R.id.rl_float_close).performClick();
        assertTrue(!((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(message));
    }
}
