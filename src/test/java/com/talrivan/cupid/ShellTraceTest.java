/*
 * Starts the app and reads the start-up trace through the trace channel. Events are indexed by
 * label. The first-event begin time is positive on the first read and 0 on the next. Hot start is
 * false after one start and true after a second ShellApp.start in the same process. The host
 * lifecycle stream reports attached.
 */
package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.testing.DartCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The start-up trace and the host's lifecycle, as Dart reads them. */
@RunWith(RobolectricTestRunner.class)
public class ShellTraceTest {
    private static final String TRACE = "com.talrivan.cupid/trace_plugin";

    @Test
    @SuppressWarnings("unchecked")
    public void theStartIsTracedAndTheHostReportsItsActivity() {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        List<Map<String, Object>> events = (List<Map<String, Object>>) DartCalls.call(dart, TRACE, "dumpTraceEvent", null);
        // If two events share a label, the later one replaces the earlier in this map.
        Map<String, Map<String, Object>> byLabel = new HashMap<>();
        for (Map<String, Object> event : events) {
            byLabel.put((String) event.get("label"), event);
        }
        assertTrue(byLabel.containsKey("MyApplication:onCreate"));
        assertTrue(byLabel.containsKey("CupidLauncher:onAppCreate"));
        assertTrue(byLabel.containsKey("LauncherActivity:PrivateRecommendDialogConfirm"));
        Map<String, Object> main = byLabel.get("MainActivity:onCreate");
        assertEquals(true, main.get("first_startup"));
        // On the first start, MainActivity has been shown once.
        assertEquals(1, main.get("main_show_count"));
        assertTrue((Long) DartCalls.call(dart, TRACE, "dumpFirstEventBeginTime", null) > 0);
        // Reading the begin time consumes it, so the second read gives 0.
        assertEquals(0L, DartCalls.call(dart, TRACE, "dumpFirstEventBeginTime", null));
        assertEquals(false, DartCalls.call(dart, TRACE, "dumpHotStartStatus", null));
        ShellApp.start();
        // A second start in the same process counts as hot.
        assertEquals(true, DartCalls.call(dart, TRACE, "dumpHotStartStatus", null));

        dart.listen("host_lifecycle/event", null);
        // The first lifecycle event after listening is the string attached.
        assertEquals("attached", DartCalls.awaitSent(dart, "host_lifecycle/event", 1).get(0).payload);
    }
}
