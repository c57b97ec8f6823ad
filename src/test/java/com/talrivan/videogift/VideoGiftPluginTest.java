/*
 * Runs the gift plugin on a bare engine with a path that does not exist. Without an activity, the
 * start call must fail with the no_activity error code. Once an activity is attached, the same
 * call returns null, and after the surface is made the event channel must carry code 1.
 */
package com.talrivan.videogift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.talrivan.cupid.testing.DartCalls;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video gift's rules: no activity, a missing file. */
@RunWith(RobolectricTestRunner.class)
public class VideoGiftPluginTest {

    @Test
    public void aMissingFileIsReportedAndNoActivityIsAnError() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new VideoGiftPlugin());
        DartExecutor dart = engine.getDartExecutor();
        // The event channel gets a listener first, so the later event can be read with awaitSent.
        dart.listen(VideoGiftPlugin.EVENT_NAME, null);
        Map<String, String> missing = Collections.singletonMap("filePath", "/no/such.mp4");
        try {
            DartCalls.call(dart, VideoGiftPlugin.PLUGIN_NAME, "start", missing);
            // This is reached only if start did not throw; the catch below does not take
            // AssertionError, so the test fails.
            throw new AssertionError("started without an activity");
        } catch (DartCalls.DartError e) {
            assertEquals("no_activity", e.code);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine.getActivityControlSurface().attachToActivity(activity, activity.getLifecycle());
        assertNull(DartCalls.call(dart, VideoGiftPlugin.PLUGIN_NAME, "start", missing));
        // As in the job test, the surface is made before the event is read.
        VideoGiftJobTest.surfaceReady(activity);
        Map<?, ?> event = (Map<?, ?>) DartCalls.awaitSent(dart, VideoGiftPlugin.EVENT_NAME, 1).get(0).payload;
        assertEquals(1, event.get("code"));
    }
}
