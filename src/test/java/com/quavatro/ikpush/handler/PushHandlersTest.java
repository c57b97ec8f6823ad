/*
 * Calls the pass-through and notification handlers directly with hand-written payloads and records
 * what reaches listeners on the PushFacade singleton. Each test registers its listeners through
 * listen, which logs every callback as a string. removeListeners takes each one off again so the
 * shared facade does not carry them into the next test. One test also checks the manifest
 * meta-data the vendor keys are read from.
 */
package com.quavatro.ikpush.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.PushListener;
import com.quavatro.ikpush.handler.notification.NotificationHandler;
import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.utils.PushUtils;
import com.talrivan.cupid.R;
import com.talrivan.cupid.push.PushLinkExtractor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the push handlers apply before a message or a click reaches the listeners. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listeners added by the current test, kept so removeListeners can unregister each one from
     * the singleton facade.
     */
    private final List<PushListener> registered = new ArrayList<>();

    /**
     * Builds a listener that logs onNotification as channelType:link and onReceive as
     * channelType:taskid. It logs "asked" whenever dispatchNotificationMsg is called and answers
     * that call with acceptNotifications.
     */
    private List<String> listen(boolean acceptNotifications) {
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        PushListener listener = new PushListener() {
            @Override
            public void onNotification(Context c, int channelType, String link) {
                got.add(channelType + ":" + link);
            }

            @Override
            public void onReceive(Context c, int channelType, JSONObject payload) {
                got.add(channelType + ":" + payload.optString("taskid"));
            }

            @Override
            public boolean dispatchNotificationMsg(Context c, int channelType, JSONObject payload) {
                got.add("asked");
                return acceptNotifications;
            }
        };
        PushFacade.getInstance().registerPushListener(listener);
        registered.add(listener);
        return got;
    }

    @After
    public void removeListeners() {
        for (PushListener listener : registered) {
            PushFacade.getInstance().unRegisterPushListener(listener);
        }
    }

    @Test
    public void theVendorKeysInTheManifestAreReadAsStrings() {
        // Bundle.getString gives null for a value stored as a number, so equality with the string
        // resources shows both keys come back as text.
        Bundle metaData = PushUtils.getMetaData(context);
        assertEquals(context.getString(R.string.mi_app_id), metaData.getString("MI_APP_ID"));
        assertEquals(context.getString(R.string.oppo_app_key), metaData.getString("OPPO_APP_KEY"));
    }

    @Test
    public void passThroughKeepsTheFirstCopyOfATaskAndDropsMessagesWithoutOne() {
        List<String> got = listen(true);
        // Trace: task a on channel 8 is kept; a on channel 1 repeats a task and is dropped; a
        // payload without taskid and non-JSON text are dropped; b on channel 3 is kept. That gives
        // 8:a then 3:b.
        PassThroughHandler.handle(context, 8, "{\"taskid\":\"a\",\"type\":\"1\"}");
        PassThroughHandler.handle(context, 1, "{\"taskid\":\"a\"}");
        PassThroughHandler.handle(context, 8, "{\"msg\":\"no task\"}");
        PassThroughHandler.handle(context, 8, "not json");
        PassThroughHandler.handle(context, 3, "{\"taskid\":\"b\"}");
        // Nothing is recorded until the main looper is idled, since listener calls are only run
        // from the main thread's queue.
        assertTrue("listeners run on the main thread", got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("8:a", "3:b"), got);
    }

    @Test
    public void aClickReachesOnlyTheListenersThatAcceptItAndOnlyWithALink() throws Exception {
        List<String> declining = listen(false);
        List<String> accepting = listen(true);
        // The first two clicks ask both listeners, but only the accepting one gets onNotification,
        // and only for the click that has a link. The non-JSON click asks no one. These calls are
        // recorded without idling the looper.
        NotificationHandler.handle(context, 17, "{\"link\":\"cupid://chat?uid=5\",\"taskid\":\"t1\",\"timestamp\":\"99\"}");
        NotificationHandler.handle(context, 17, "{\"taskid\":\"t2\"}");
        NotificationHandler.handle(context, 17, "not json");
        assertEquals(Arrays.asList("asked", "asked"), declining);
        assertEquals(Arrays.asList("asked", "17:cupid://chat?uid=5", "asked"), accepting);

        // The tracker holds the last click that parsed, t2, not the non-JSON one. notify_channel
        // is "0" even though the handler was passed 17, and is_notify is 1.
        JSONObject clickTrack = new JSONObject(PushLinkExtractor.getInstance().getPushTrackerData());
        assertEquals("t2", clickTrack.getString("task_id"));
        assertEquals("0", clickTrack.getString("notify_channel"));
        assertEquals(1, clickTrack.getInt("is_notify"));
    }
}
