/*
 * One CollectorServer and one Trackers init serve every test in the class. The first setUp creates
 * them, and each later setUp only resets retryInterval to 1, which the config returns on every
 * getRetryInterval call. Ids get the rl_ prefix, so an event sent as retry arrives as rl_retry.
 * Because the tracker and the collector outlive each test, a test that counts batches first reads
 * a baseline.
 */
package com.quavatro.cyvozo.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.servers.CollectorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the new tracker's jobs rest on: real-time events that fail are kept and retried,
 * batched events wait for the interval unless a batch is full, filtered and biz-prefixed ids,
 * and the persisted store trimmed to its size.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackersRulesTest {

    /**
     * Its one field arrives in md_einfo as name: value.
     */
    static class Bean {
        String name = "value";
    }

    private static CollectorServer collector;
    /**
     * volatile, so a value set by a test is seen by whichever thread calls getRetryInterval.
     */
    private static volatile int retryInterval;

    @Before
    public void setUp() throws Exception {
        retryInterval = 1;
        // Only the first test creates the collector and inits the tracker.
        if (collector != null) {
            return;
        }
        collector = new CollectorServer();
        Trackers.getInstance().init(RuntimeEnvironment.getApplication(), new TrackerConfig() {
            @Override
            public String getUploadUrl() {
                return collector.url();
            }

            @Override
            public String getBiz() {
                return "rl";
            }

            @Override
            public int getRetryInterval() {
                return retryInterval;
            }
        });
    }

    @Test
    public void failedRealTimeEventIsKeptAndRetried() {
        // With the collector refusing, the real-time send fails, and the event must land in the
        // persistence store.
        collector.setAvailable(false);
        Trackers.getInstance().sendTrackData(new Bean(), "retry", "quality");
        TrackerDataPersistenceStrategy persistence = Trackers.getInstance().getTrackerDataPersistenceStrategy();
        DartCalls.waitUntil(() -> !persistence.list().isEmpty(), "the failed event was not persisted");
        collector.setAvailable(true);
        // With the interval at 1, the kept event is sent again once the collector is back; it
        // carries a seq query value, and the store then empties.
        DartCalls.waitUntil(() -> collector.eids().contains("rl_retry"), "the kept event was not sent again");
        CollectorServer.Event event = collector.event("rl_retry");
        assertEquals("quality", event.json.get("md_etype").getAsString());
        assertEquals("value", event.json.getAsJsonObject("md_einfo").get("name").getAsString());
        assertTrue(event.query.containsKey("seq"));
        DartCalls.waitUntil(() -> persistence.list().isEmpty(), "the sent event stayed persisted");
    }

    @Test
    public void batchedEventsWaitUntilTheBatchIsFull() throws Exception {
        retryInterval = 60;
        Thread.sleep(2500);
        // The baseline is read after the interval is raised to 60 and after the 2.5 s pause.
        int batches = collector.batches();
        // 49 events are one short of a full batch, so no new batch may arrive within 1.5 s.
        for (int i = 0; i < 49; i++) {
            Trackers.getInstance().sendTrackData(new Bean(), "batch" + i, "action", false);
        }
        Thread.sleep(1500);
        assertEquals(batches, collector.batches());
        // The 50th event fills the batch, and all 50 events go out as one more batch than the
        // baseline.
        Trackers.getInstance().sendTrackData(new Bean(), "batch49", "action", false);
        DartCalls.waitUntil(() -> collector.eids().contains("rl_batch49"), "the full batch was not sent");
        assertEquals(batches + 1, collector.batches());
        assertTrue(collector.eids().containsAll(Arrays.asList("rl_batch0", "rl_batch48")));
    }

    @Test
    public void filteredEventIdsAreDropped() {
        // filterMap keys are prefixed ids, so rl_hidden blocks the event sent as hidden.
        Trackers.getInstance().filterMap.put("rl_hidden", "");
        Trackers.getInstance().sendTrackData(new Bean(), "hidden", "action");
        Trackers.getInstance().sendTrackData(new Bean(), "shown", "action");
        // rl_shown is sent after rl_hidden, so the check waits for it before confirming the hidden
        // one is absent.
        DartCalls.waitUntil(() -> collector.eids().contains("rl_shown"), "the event was not sent");
        assertFalse(collector.eids().contains("rl_hidden"));
    }

    @Test
    public void trimKeepsTheNewestEventsWithinTheSize() {
        // Disabling the tracker lets the test fill the store itself, and finally turns it back on
        // for the other tests.
        Trackers.getInstance().setEnable(false);
        try {
            TrackerDataPersistenceStrategy persistence = Trackers.getInstance().getTrackerDataPersistenceStrategy();
            for (int i = 0; i < 10; i++) {
                // Each round saves two lines and seals them into their own file, giving ten files
                // that hold n = 0 to 19 in pairs.
                persistence.save(Arrays.asList("{\"n\":" + (2 * i) + "}", "{\"n\":" + (2 * i + 1) + "}"));
                persistence.sealAndList();
            }
            // Whole files go oldest first; the last one left keeps only its newest lines.
            Trackers.getInstance().getTrackerDataStorageTrimStrategy().trim(persistence, 10);
            // Trimming to 10 leaves only n = 19: the nine oldest files go whole, and the last file
            // loses its older line, n = 18.
            List<String> kept = new ArrayList<>();
            for (File file : persistence.list()) {
                kept.addAll(persistence.read(file));
            }
            assertEquals(Arrays.asList("{\"n\":19}"), kept);
        } finally {
            Trackers.getInstance().setEnable(true);
        }
    }
}
