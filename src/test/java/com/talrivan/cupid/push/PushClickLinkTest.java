/*
 * Tests that a notification click reaching a vendor push receiver opens the right screen and
 * leaves its link for the app to read. Each test builds a Xiaomi or vivo message and passes it
 * through deliver, which broadcasts it and returns whatever activity was started. The assertions
 * then check that intent and the link held by the PushLinkExtractor singleton. The Xiaomi cases
 * show that the link is kept with its message id and handed out only once, and that plain text
 * opens nothing. The vivo cases show MainActivity opening with the link, and the app being
 * relaunched only when none of its tasks holds an activity.
 */
package com.talrivan.cupid.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import com.quavatro.ikpush.PushAppTesting;
import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

/** Clicks on RongCloud-style notifications (app data with a link) and vivo link clicks through the vendor receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushClickLinkTest {
    /**
     * Robolectric's application, whose shadow records every activity start that the receivers
     * make.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the oldest start not yet taken from the shadow's queue, or null when the broadcast
     * started nothing.
     */
    private Intent deliver(Intent broadcast) throws Exception {
        PushAppTesting.broadcast(broadcast);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aXiaomiClickKeepsTheAppDataLinkWithItsMessageIdForOneRead() throws Exception {
        MiPushMessage message = new MiPushMessage();
        // The content is JSON whose appData is itself a JSON string holding the link, and rc.id is
        // the message id that is appended to that link.
        message.setContent("{\"appId\":\"app-1\",\"appData\":\"{\\\"data\\\":\\\"cupid://room?id=3\\\"}\",\"rc\":{\"id\":\"42\"}}");
        Intent started = deliver(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("message", message));

        assertEquals("rong://" + app.getPackageName() + "/push_message/" + message.getContent(), started.getDataString());
        // The link already has the query id=3, so the message id is joined with "&", giving
        // "...?id=3&msgid=42"; the null on the following read proves the link is handed out once.
        assertEquals("cupid://room?id=3&msgid=42", PushLinkExtractor.getInstance().getPushLinkData());
        assertNull(PushLinkExtractor.getInstance().getPushLinkData());
    }

    @Test
    public void aXiaomiClickWithPlainTextContentOpensNothing() throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setContent("hello");
        // "hello" is not JSON with app data, so the receiver starts no activity and deliver
        // returns null.
        assertNull(deliver(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).putExtra("message", message)));
    }

    @Test
    public void aVivoClickWithAppDataOpensMainActivityWithTheLink() throws Exception {
        UPSNotificationMessage message = new UPSNotificationMessage();
        // vivo passes the app data as a params entry, not as message content.
        message.setParams(Collections.singletonMap("appData", "{\"data\":\"cupid://chat?uid=9\"}"));
        Intent started = deliver(new Intent(OpenClientPushMessageReceiver.ACTION).putExtra("notification", message));

        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // extract reads the link from the intent MainActivity received and reports true when it
        // found one.
        assertTrue(PushLinkExtractor.getInstance().extract(started));
        assertEquals("cupid://chat?uid=9", PushLinkExtractor.getInstance().getPushLinkData());
    }

    @Test
    public void aVivoLinkClickRelaunchesTheAppOnlyWhenNoActivityRuns() throws Exception {
        UPSNotificationMessage message = new UPSNotificationMessage();
        // The vivo link comes in the skip content as {"link": ...}, not in the params.
        message.setSkipContent("{\"link\":\"cupid://room?id=5\"}");
        Intent click = new Intent(OpenClientPushMessageReceiver.ACTION).putExtra("notification", message);
        // A task with one activity stands for the app already running in the recent tasks.
        ActivityManager.RecentTaskInfo running = new ActivityManager.RecentTaskInfo();
        running.numActivities = 1;
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(running);
        ActivityManager activities = app.getSystemService(ActivityManager.class);
        shadowOf(activities).setAppTasks(Collections.singletonList(task));
        // With an activity running, the click starts nothing.
        assertNull("the running app is started again", deliver(click));

        // With no tasks left, the same click relaunches through LauncherActivity and carries the
        // link as the "link" extra.
        shadowOf(activities).setAppTasks(Collections.emptyList());
        Intent started = deliver(click);
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("cupid://room?id=5", started.getStringExtra("link"));
    }
}
