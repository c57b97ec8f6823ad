/*
 * Drives a cold-start notification click from start to finish. The app is started with consent,
 * Dart registers its push listener and listens on the push-event channel, and then the Huawei
 * dispatcher activity is built with the click data. The two activities the dispatcher starts are
 * checked and run in order. After that the test reads the event sent to Dart, the click-tracking
 * data and the pushBridge answer.
 */
package com.quavatro.ikpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.push.HuaWeiPushDispatcher;
import com.talrivan.cupid.testing.DartCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Job 4: a notification click on a cold start reaches Dart as the push link, with its click data. */
@RunWith(RobolectricTestRunner.class)
public class PushClickJobTest {

    @Test
    public void aHuaweiClickOpensTheAppAndHandsDartTheLink() throws Exception {
        // startApp has to run before any channel call, because the start-up it triggers sets up
        // push and the engine that the channels below go through.
        DartExecutor dart = PushAppTesting.startApp();
        DartCalls.call(dart, "com.talrivan.cupid/talrivan_push", "registerPushListener", null);
        // The push-event channel is listened to before the click, so the event later sent to Dart
        // on it can be collected by awaitSent.
        dart.listen("com.talrivan.cupid/push_event", null);

        String data = "{\"link\":\"cupid://chat?uid=5\",\"taskid\":\"t-9\",\"timestamp\":\"1700\",\"type\":\"2\"}";
        Activity dispatcher = Robolectric.buildActivity(HuaWeiPushDispatcher.class, new Intent().putExtra("data", data)).setup().get();
        // The dispatcher starts two activities, and they are read in start order: first
        // LauncherActivity, whose intent is then built, and then an intent carrying the push link.
        Intent launcher = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        Intent pushLink = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals("rong://" + dispatcher.getPackageName() + "/push_message/cupid://chat?uid=5", pushLink.getDataString());
        Activity launched = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        // LauncherActivity is built from the dispatcher's intent, and MainActivity from what the
        // launcher starts next, which rebuilds the cold-start chain; the push event is only
        // awaited after both are set up.
        Robolectric.buildActivity(MainActivity.class, shadowOf(launched).getNextStartedActivity()).setup();

        List<DartExecutor.ToDart> events = DartCalls.awaitSent(dart, "com.talrivan.cupid/push_event", 1);
        assertEquals("cupid://chat?uid=5", events.get(0).payload);
        JSONObject click = new JSONObject((String) DartCalls.call(dart, "com.talrivan.cupid/push", "getPushTrackerData", null));
        assertEquals("t-9", click.getString("task_id"));
        assertEquals("2", click.getString("notify_channel"));
        assertEquals("cupid%3A%2F%2Fchat?uid=5", click.getString("target"));
        assertEquals(DartCalls.NOT_IMPLEMENTED, DartCalls.call(dart, "com.talrivan.cupid/pushBridge", "getPushToken", null));
    }
}
