/*
 * Starts the app, then reads the smid device id through the shuzilm channel. It waits for the id
 * fetched at start, then checks that getStatus changes from empty to done_request_smid only after
 * getSmid is called. Listening on the event channel then delivers the smid as a JSON string.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;

import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The device id the start fetched, answered and streamed to Dart. */
@RunWith(RobolectricTestRunner.class)
public class ShellShuzilmTest {
    private static final String SHUZILM = "com.talrivan.cupid/shuzilm";

    @Test
    public void theDeviceIdFetchedAtStartIsAnsweredAndStreamed() {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        DartCalls.call(dart, SHUZILM, "init", null);
        DartCalls.waitUntil(() -> !RlTrackerArgumentsManager.getInstance().getSmid().isEmpty(), "no smid");
        String smid = RlTrackerArgumentsManager.getInstance().getSmid();
        // Status is read before getSmid, so it is still empty.
        assertEquals("", DartCalls.call(dart, SHUZILM, "getStatus", null));
        assertEquals(smid, DartCalls.call(dart, SHUZILM, "getSmid", null));
        assertEquals("done_request_smid", DartCalls.call(dart, SHUZILM, "getStatus", null));
        assertEquals("", DartCalls.call(dart, SHUZILM, "getOaid", null));
        // Opening the stream with no arguments makes the plug-in send one JSON event holding the
        // same smid.
        dart.listen("com.talrivan.cupid/shuzilmEvent", null);
        assertEquals("{\"smid\": \"" + smid + "\"}", DartCalls.awaitSent(dart, "com.talrivan.cupid/shuzilmEvent", 1).get(0).payload);
    }
}
