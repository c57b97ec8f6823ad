/*
 * Drives the reshape plugin through the app's own engine started by ShellApp: it loads resources,
 * points the effect SDK at an empty licence file, publishes with tracking and beauty on, starts
 * beauty and pushes one camera frame. A local broadcast receiver collects the licence check's
 * messages. The calls sent towards Dart are read back to see that effect init finished but frame
 * processing failed. The sent-frame count taken before the frame shows that the failed frame never
 * reached the stream.
 */
package com.talrivan.reshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;

import im.zego.zegoexpress.ZegoExpressEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Beauty on the published video, through the app's engine: it runs up to the effect SDK's licence check. */
@RunWith(RobolectricTestRunner.class)
public class TalriVanReshapeJobTest {

    @Test
    public void beautyRunsUpToTheLicenceCheckWhichRefusesAndFramesAreThenDropped() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        List<String> refusals = new ArrayList<>();
        // Registered before anything else runs, so any refusal broadcast during the test lands in
        // the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refusals.add(intent.getStringExtra("msg"));
            }
        }, new IntentFilter("com.bytedance.labcv.core.check_result:action"));
        File licence = new File(app.getFilesDir(), "effect.licbag");
        // An empty file is enough to give setLicensePath a real path; the test expects the check
        // to refuse it.
        licence.createNewFile();
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        ZegoExpressEngine zego = ZegoExpressEngine.getEngine();

        DartCalls.call(dart, TalriVanReshape.CHANNEL, "loadResource", false);
        assertEquals("[onLoadResourceFinish true]", TalriVanReshapeTest.fromNative(dart, 1).toString());
        DartCalls.call(dart, TalriVanReshape.CHANNEL, "setLicensePath", licence.getPath());
        TalriVanReshapeTest.publishWithTracking(dart, true);
        DartCalls.call(dart, TalriVanReshape.CHANNEL, "startBeauty", null);
        // Read after publishing and starting beauty, so the comparison at the end counts only the
        // single frame pushed next.
        int sent = zego.getSentFrameCount();
        zego.onCameraFrame(7, 720, 1280, 40);

        // This read holds all three calls sent so far, including the loadResource reply already
        // read above.
        assertEquals("[onLoadResourceFinish true, onEffectInitFinish null, onBeautyDealFailed 2]",
                TalriVanReshapeTest.fromNative(dart, 3).toString());
        assertEquals("[licence not valid for this app]", refusals.toString());
        // An unchanged count means the frame that failed processing was dropped, as
        // publishWithTracking asks.
        assertEquals(sent, zego.getSentFrameCount());
        // An intensity before any nodes were set changes nothing and fails nothing.
        assertNull(DartCalls.call(dart, TalriVanReshape.CHANNEL, "updateComposerNodeIntensity",
                ShellApp.args("node", "beauty", "key", "smooth", "intensity", 0.5)));
    }
}
