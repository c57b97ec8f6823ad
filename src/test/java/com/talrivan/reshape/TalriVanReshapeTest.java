package com.talrivan.reshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.reshape.videofilter.TalriVanBeauty;

import im.zego.zegoexpress.ZegoExpressEngine;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalriVanReshapeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ZegoExpressEngine zego = ZegoExpressEngine.getEngine();
    private DartExecutor dart;

    @Before
    public void setUp() {
        TalriVanBeauty.isBeautyFinish = false;
        TalriVanBeauty.isEnableBeauty = true;
        FlutterEngine engine = new FlutterEngine(app, null, false);
        engine.getPlugins().add(new TalriVanReshape());
        dart = engine.getDartExecutor();
    }

    private Object call(String method, Object arguments) {
        return DartCalls.call(dart, TalriVanReshape.CHANNEL, method, arguments);
    }

    private void publishWithTracking(boolean beautyOn) {
        Map<String, Object> control = new HashMap<>();
        control.put("maxFailCount", 1);
        control.put("enableTrack", true);
        control.put("returnEnable", true);
        call("enableBeautyControl", control);
        call("enableExternalVideoFilterFactory", true);
        call("enableReshapeBeauty", beautyOn);
        zego.startPublishingStream("live");
    }

    private List<String> fromNative() {
        List<String> calls = new ArrayList<>();
        for (DartExecutor.ToDart t : DartCalls.sentOn(dart, TalriVanReshape.CHANNEL)) {
            calls.add(t.method + " " + t.payload);
        }
        return calls;
    }

    @Test
    public void beautyRunsUpToTheLicenceCheckWhichRefusesAndFramesAreThenDropped() throws IOException {
        List<String> refusals = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refusals.add(intent.getStringExtra("msg"));
            }
        }, new IntentFilter("com.bytedance.labcv.core.check_result:action"));
        File licence = new File(app.getFilesDir(), "effect.licbag");
        licence.createNewFile();

        call("loadResource", false);
        DartCalls.awaitSent(dart, TalriVanReshape.CHANNEL, 1);
        assertEquals("onLoadResourceFinish true", fromNative().get(0));
        call("setLicensePath", licence.getPath());
        publishWithTracking(true);
        call("startBeauty", null);
        int sent = zego.getSentFrameCount();
        zego.onCameraFrame(7, 720, 1280, 40);

        DartCalls.awaitSent(dart, TalriVanReshape.CHANNEL, 3);
        assertEquals("[onLoadResourceFinish true, onEffectInitFinish null, onBeautyDealFailed 2]", fromNative().toString());
        assertEquals("[licence not valid for this app]", refusals.toString());
        assertEquals(sent, zego.getSentFrameCount());
        assertNull(call("updateComposerNodeIntensity", Map.of("node", "beauty", "key", "smooth", "intensity", 0.5)));
    }

    @Test
    public void framesPassAsCapturedUntilResourcesAreReadyOrWhenBeautyIsOff() {
        publishWithTracking(true);
        int sent = zego.getSentFrameCount();
        zego.onCameraFrame(9, 720, 1280, 40);
        zego.onCameraFrame(9, 720, 1280, 80);
        assertEquals(sent + 2, zego.getSentFrameCount());
        DartCalls.awaitSent(dart, TalriVanReshape.CHANNEL, 1);
        assertEquals("[onBeautyDealFailed 1]", fromNative().toString());

        call("enableReshapeBeauty", false);
        call("startBeauty", null);
        zego.startPublishingStream("live");
        zego.onCameraFrame(11, 720, 1280, 120);
        assertEquals(sent + 3, zego.getSentFrameCount());
        assertEquals(11, zego.getLastSentTexture());
    }
}
