/*
 * Sets up the tracker by hand instead of through the app shell. Trackers and Tracker are
 * initialised against a local CollectorServer, the inke_data_analytics plugin is registered on a
 * bare FlutterEngine, and two events are sent while the collector refuses them. The test then
 * moves the Robolectric clock until the refused event is sent again, and checks which event was
 * kept and which was dropped.
 */
package com.wellara.inke_data_analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quavatro.cyvozo.tracker.TrackerConfig;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.inke.base.track.DefaultTrackDataFactory;
import com.quavatro.inke.base.track.Tracker;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.CollectorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * The old tracker's rules: an event from Dart needs its seq, its query fields ride on the upload
 * URL, and a batch the collector refused goes back to the queue and is sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class InkeTrackerRulesTest {

    @Test
    public void eventsNeedASeqAndARefusedBatchIsSentAgain() throws Exception {
        CollectorServer collector = new CollectorServer();
        // TrackerConfig is given as a method reference, so each lookup returns the collector's
        // URL.
        Trackers.getInstance().init(RuntimeEnvironment.getApplication(), (TrackerConfig) collector::url);
        // The last argument, 200, is the drain period in milliseconds that the clock loop below
        // works through.
        Tracker.init(new FlutterTrackUploader(), new DefaultTrackDataFactory(() -> "", () -> 7, () -> "", data -> ""), 200);
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        InkeDataAnalyticsPlugin.registerWith(new ShimPluginRegistry(engine).registrarFor("inke_data_analytics"));

        // Refusing at first makes the first send of "refused" fail, so it must go back to the
        // queue and be sent later.
        collector.setAvailable(false);
        // This event has no seq key, so it must never reach the collector, as the last assert
        // checks.
        DartCalls.call(engine.getDartExecutor(), "inke_data_analytics", "track", event("no_seq", null));
        DartCalls.call(engine.getDartExecutor(), "inke_data_analytics", "track", event("refused", 1));
        // Waits for at least one refused attempt before the collector starts accepting again.
        DartCalls.waitUntil(() -> collector.requests() > 0, "nothing was sent");
        collector.setAvailable(true);
        // The queue is drained every 200 ms of the Android clock, which moves only when told to.
        DartCalls.waitUntil(() -> {
            // Each poll moves the shadow clock 50 ms, so four polls cover one 200 ms drain period.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            return collector.eids().contains("refused");
        }, "the refused event was not sent again");

        // The first accepted event is the resent one: seq stays "1" and etype "click" becomes
        // md_etype; cv goes onto the URL query while logid does not.
        CollectorServer.Event sent = collector.events().get(0);
        assertEquals("1", sent.json.get("seq").getAsString());
        assertEquals("click", sent.json.get("md_etype").getAsString());
        assertEquals("CV 1", sent.query.get("cv"));
        assertFalse(sent.query.containsKey("logid"));
        assertFalse(collector.eids().contains("no_seq"));
    }

    /**
     * Builds the track arguments; a null seq leaves the key out entirely instead of storing a null
     * value.
     */
    private static Map<String, Object> event(String eid, Integer seq) {
        Map<String, Object> args = new HashMap<>();
        args.put("eid", eid);
        args.put("etype", "click");
        args.put("isRealTime", true);
        args.put("cv", "CV 1");
        args.put("logid", "9");
        if (seq != null) {
            args.put("seq", seq);
        }
        return args;
    }
}
