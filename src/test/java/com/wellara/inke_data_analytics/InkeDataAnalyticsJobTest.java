/*
 * Runs the whole app shell with the tracker's upload pointed at a local CollectorServer, then
 * sends one event over the inke_data_analytics channel and one annotated bean through Tracker,
 * checking the fields each arrives with.
 */
package com.wellara.inke_data_analytics;

import static org.junit.Assert.assertEquals;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.Track;
import com.quavatro.inke.base.track.Tracker;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.CollectorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Job: Dart tracks an event on inke_data_analytics and the old tracker takes it to the collector;
 * so does an annotated Java bean.
 */
@RunWith(RobolectricTestRunner.class)
public class InkeDataAnalyticsJobTest {

    @Test
    public void anEventFromDartReachesTheCollector() throws Exception {
        CollectorServer collector = new CollectorServer();
        // Written ahead of ShellApp.start, so the tracker's upload URL is the collector's when the
        // app comes up.
        PreferenceStore.ofString("tracker.upload_url", "").set(collector.url());
        ShellApp.start();

        Map<String, Object> args = new HashMap<>();
        args.put("eid", "gift_send");
        args.put("seq", 3);
        args.put("md_einfo", Collections.singletonMap("gift", "rose"));
        args.put("md_userid", "42");
        args.put("cv", "ROLIN2.4.50_Android");
        // The Dart call gives no event type, yet the collector sees md_etype "action"; the numeric
        // seq 3 arrives as the string "3".
        DartCalls.call(ShellApp.dart(), "inke_data_analytics", "track", args);
        DartCalls.waitUntil(() -> collector.event("gift_send") != null, "the event did not reach the collector");
        CollectorServer.Event event = collector.event("gift_send");
        assertEquals("action", event.json.get("md_etype").getAsString());
        assertEquals("3", event.json.get("seq").getAsString());
        assertEquals("42", event.json.get("md_userid").getAsString());
        assertEquals("rose", event.json.getAsJsonObject("md_einfo").get("gift").getAsString());
        // cv is read from the upload's query string, not from the JSON body.
        assertEquals("ROLIN2.4.50_Android", event.query.get("cv"));

        // A Java bean goes through the factory the app made: the session, the user (none yet), seq, chk.
        Tracker.getInstance().sendTrackData(new GiftShown());
        DartCalls.waitUntil(() -> collector.event("gift_shown") != null, "the bean's event did not reach the collector");
        CollectorServer.Event bean = collector.event("gift_shown");
        // With no user yet md_userid is "0"; the bean's seq and md_mod are both "1", and
        // md_session and md_chk are checked only for their 32-character length.
        assertEquals("0", bean.json.get("md_userid").getAsString());
        assertEquals("1", bean.json.get("seq").getAsString());
        assertEquals("1", bean.json.get("md_mod").getAsString());
        assertEquals(32, bean.json.get("md_session").getAsString().length());
        assertEquals(32, bean.json.get("md_chk").getAsString().length());
    }

    /**
     * The bean has no id or type fields of its own: gift_shown and the Visit type come from this
     * annotation.
     */
    @Track(md_eid = "gift_shown", md_etype = LogType.Visit, isRealTime = true)
    static class GiftShown {
        String gift = "rose";
    }
}
