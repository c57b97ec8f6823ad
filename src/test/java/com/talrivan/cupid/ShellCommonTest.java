/*
 * Starts the app and uses the common bridge to switch tracker events off and on. It checks
 * Trackers' filterMap directly after each call. A single event id is added with "1" and removed
 * with "0". The grouped switch adds a set of ids with "1", and with "0" leaves the map empty.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.tracker.Trackers;
import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The common bridge: Dart switches tracker events off and on. */
@RunWith(RobolectricTestRunner.class)
public class ShellCommonTest {
    private static final String BRIDGE = "com.talrivan.cupid/commonBridge";

    @Test
    public void dartFiltersTrackerEvents() {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        // The live filter map is read once. Later calls change the same map, so the same reference
        // sees each change.
        Map<String, String> filter = Trackers.getInstance().filterMap;
        assertNull(DartCalls.call(dart, BRIDGE, "setZTFilterTrack", ShellApp.args("track_eid", "room_enter", "track_enable", "1")));
        assertTrue(filter.containsKey("room_enter"));
        DartCalls.call(dart, BRIDGE, "setZTFilterTrack", ShellApp.args("track_eid", "room_enter", "track_enable", "0"));
        assertFalse(filter.containsKey("room_enter"));
        // Here the argument key is the method name itself.
        DartCalls.call(dart, BRIDGE, "setZTSomeTrackEnable", ShellApp.args("setZTSomeTrackEnable", "1"));
        assertTrue(filter.containsKey("link_ca_connect") && filter.containsKey("moni_network"));
        DartCalls.call(dart, BRIDGE, "setZTSomeTrackEnable", ShellApp.args("setZTSomeTrackEnable", "0"));
        // Turning the group off clears every entry, so room_enter, removed earlier, is not back
        // either.
        assertTrue(filter.isEmpty());
        // This switch answers an empty string, unlike setZTFilterTrack, which answers null.
        assertEquals("", DartCalls.call(dart, BRIDGE, "setBuglySwitchEnable", ShellApp.args("bugly_enable", "1")));
    }
}
