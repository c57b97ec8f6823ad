/*
 * Runs the reshape plugin on a bare FlutterEngine and checks when camera frames reach the
 * published stream untouched. Two static helpers are shared with the job test. publishWithTracking
 * sends the control settings and the switches, then starts publishing. fromNative reads back the
 * calls the plugin made towards Dart as "method payload" strings. The test first publishes with
 * beauty on but no resources loaded, then turns beauty off, starts beauty and publishes again.
 */
package com.talrivan.reshape;

import static org.junit.Assert.assertEquals;

import com.talrivan.cupid.testing.DartCalls;

import im.zego.zegoexpress.ZegoExpressEngine;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The beauty pipeline's rules: frames pass as captured until it is ready, or when it is off. */
@RunWith(RobolectricTestRunner.class)
public class TalriVanReshapeTest {

    /**
     * Every helper call goes through the plugin's own channel, so the method names here are the
     * plugin's.
     */
    static Object call(DartExecutor dart, String method, Object arguments) {
        return DartCalls.call(dart, TalriVanReshape.CHANNEL, method, arguments);
    }

    /** Tracking on, failed frames dropped, custom processing on, and the stream published. */
    static void publishWithTracking(DartExecutor dart, boolean beautyOn) {
        Map<String, Object> control = new HashMap<>();
        control.put("maxFailCount", 1);
        control.put("enableTrack", true);
        control.put("returnEnable", true);
        call(dart, "enableBeautyControl", control);
        call(dart, "enableExternalVideoFilterFactory", true);
        call(dart, "enableReshapeBeauty", beautyOn);
        // Publishing comes after all the switches, so frames pushed afterwards meet the settings
        // as sent.
        ZegoExpressEngine.getEngine().startPublishingStream("live");
    }

    /** The calls the native side made to Dart, once count have come. */
    static List<String> fromNative(DartExecutor dart, int count) {
        List<String> calls = new ArrayList<>();
        // awaitSent waits until count calls have arrived, and the result may include calls read
        // before, as the job test's second read shows.
        for (DartExecutor.ToDart t : DartCalls.awaitSent(dart, TalriVanReshape.CHANNEL, count)) {
            calls.add(t.method + " " + t.payload);
        }
        return calls;
    }

    @Test
    public void framesPassAsCapturedUntilResourcesAreReadyOrWhenBeautyIsOff() {
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication(), null, false);
        engine.getPlugins().add(new TalriVanReshape());
        DartExecutor dart = engine.getDartExecutor();
        ZegoExpressEngine zego = ZegoExpressEngine.getEngine();
        publishWithTracking(dart, true);
        int sent = zego.getSentFrameCount();
        // Resources were never loaded, so although beauty is on, both frames must go out as
        // captured and the count must rise by 2.
        zego.onCameraFrame(9, 720, 1280, 40);
        zego.onCameraFrame(9, 720, 1280, 80);
        assertEquals(sent + 2, zego.getSentFrameCount());
        // The frames that could not be processed are reported once, with payload 1.
        assertEquals("[onBeautyDealFailed 1]", fromNative(dart, 1).toString());

        call(dart, "enableReshapeBeauty", false);
        call(dart, "startBeauty", null);
        // Publishing is started again after beauty was switched off. The frame that follows must
        // go out with its own texture id 11, which shows it was passed through unprocessed.
        zego.startPublishingStream("live");
        zego.onCameraFrame(11, 720, 1280, 120);
        assertEquals(sent + 3, zego.getSentFrameCount());
        assertEquals(11, zego.getLastSentTexture());
    }
}
