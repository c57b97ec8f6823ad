/*
 * Checks that an event tracked after ShellApp.start reaches a local CollectorServer, whose URL is
 * stored under tracker.upload_url before the start. RoomEnter's @Track annotation gives the event
 * id, its type and the real-time flag, and its field arrives inside md_einfo. The test then checks
 * the type text, the payload, a 32-character md_session and the cv and lc query values.
 */
package com.quavatro.cyvozo.tracker;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;
import com.talrivan.cupid.RlTrackerArgumentsManager;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.CollectorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: an event tracked after the app's start reaches the collector with the app's own fields. */
@RunWith(RobolectricTestRunner.class)
public class TrackerJobTest {

    /**
     * Marked real-time, so the send does not wait for a batch to fill.
     */
    @Track(md_eid = "room_enter", md_etype = LogType.Click, isRealTime = true)
    static class RoomEnter {
        /**
         * This field arrives in md_einfo as room: r1.
         */
        String room = "r1";
    }

    @Test
    public void anEventReachesTheCollector() throws Exception {
        CollectorServer collector = new CollectorServer();
        // Must be stored before ShellApp.start, so that the tracker starts with the collector's
        // URL.
        PreferenceStore.ofString("tracker.upload_url", "").set(collector.url());
        ShellApp.start();

        Trackers.getInstance().sendTrackData(new RoomEnter());
        DartCalls.waitUntil(() -> collector.event("room_enter") != null, "the event did not reach the collector");
        CollectorServer.Event event = collector.event("room_enter");
        // LogType.Click is sent as the lower-case text click.
        assertEquals("click", event.json.get("md_etype").getAsString());
        assertEquals("r1", event.json.getAsJsonObject("md_einfo").get("room").getAsString());
        // Only the length of md_session is checked.
        assertEquals(32, event.json.get("md_session").getAsString().length());
        // The cv query value must equal the one RlTrackerArgumentsManager gives for the
        // application.
        assertEquals(RlTrackerArgumentsManager.getInstance().getCv(RuntimeEnvironment.getApplication()), event.query.get("cv"));
        assertEquals("TG000107661", event.query.get("lc"));
    }
}
