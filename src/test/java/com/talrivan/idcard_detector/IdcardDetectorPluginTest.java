/*
 * Checks that the ID-card plug-in answers Dart with null when the user backs out of the camera
 * screen. A bare FragmentActivity hosts a FlutterEngine with IdcardDetectorPlugin added and
 * attached. The shared startDetect helper sends the request and builds the NewDetectActivity the
 * plug-in starts. IdcardDetectorJobTest also uses this helper with the shell app's engine.
 */
package com.talrivan.idcard_detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import androidx.fragment.app.FragmentActivity;

import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Leaving the ID-card screen answers Dart with null. */
@RunWith(RobolectricTestRunner.class)
public class IdcardDetectorPluginTest {

    /**
     * The device has a back camera and the app may use it; Dart asks for a detection from host and
     * the camera screen the app opens is returned. Dart's reply lands in reply[0].
     */
    static NewDetectActivity startDetect(Activity host, DartExecutor dart, Object[] reply) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Registers camera 0 as the back camera, with its sensor turned 90 degrees.
        ShadowCamera.addCameraInfo(0, info);
        // Starts as "none", so a missing reply stays distinguishable from a null reply.
        reply[0] = "none";
        // Errors and notImplemented are stored as text, so a failed assertion shows which path
        // answered.
        dart.invokeMethod(IdcardDetectorPlugin.CHANNEL, "startDetect", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                reply[0] = "error " + code;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        // The plug-in starts the screen from host, so it is host's shadow that recorded the start.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewDetectActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewDetectActivity.class, intent).setup().get();
    }

    @Test
    public void leavingTheScreenRepliesNull() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // No Dart VM arguments, and automatic plug-in registration is off, so only the plug-in
        // added below is present.
        FlutterEngine engine = new FlutterEngine(host, null, false);
        engine.getPlugins().add(new IdcardDetectorPlugin());
        // Attaching gives the plug-in an activity to start the screen from.
        engine.getActivityControlSurface().attachToActivity(host, host.getLifecycle());
        Object[] reply = new Object[1];
        startDetect(host, engine.getDartExecutor(), reply).onBackPressed();
        // The null reply replaced the "none" marker.
        assertArrayEquals(new Object[]{null}, reply);
    }
}
