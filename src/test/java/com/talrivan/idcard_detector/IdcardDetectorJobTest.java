/*
 * Runs ID-card detection end to end through the shell app's engine. Dart's startDetect is sent
 * from MainActivity by IdcardDetectorPluginTest.startDetect, and then the camera screen's preview
 * surface is created by hand. A synthetic NV21 frame showing a card is pushed through the camera's
 * preview callback. The test expects a PNG under cache/detect whose path is replied to Dart, the
 * screen finishing, and the camera released.
 */
package com.talrivan.idcard_detector;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.talrivan.cupid.ShellApp;
import com.talrivan.idcard_detector.myapplication.MyCameraManager;
import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** The ID-card camera screen, opened by Dart from MainActivity through the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class IdcardDetectorJobTest {

    @Test
    public void aCardInFrontOfTheCameraIsSavedAndItsPathRepliedToDart() {
        Activity main = ShellApp.start();
        Object[] reply = new Object[1];
        NewDetectActivity screen = IdcardDetectorPluginTest.startDetect(main, ShellApp.dart(), reply);
        // The preview SurfaceView is the container's first child.
        ViewGroup container = screen.findViewById(R.id.cameraViewContainer);
        SurfaceView preview = (SurfaceView) container.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not announce the surface itself, so every registered callback is
        // told here; iterating a copy lets a callback change the list during the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // The camera is reached through private fields, because the screen exposes only the
        // preview size.
        MyCameraManager cameraManager = ReflectionHelpers.getField(screen, "mMyCameraManager");
        Camera camera = ReflectionHelpers.getField(cameraManager, "mCamera");
        int w = cameraManager.getPreviewWidth();
        int h = cameraManager.getPreviewHeight();
        // NV21: a bright card (card proportions, 60% of the width) on a dark background.
        byte[] frame = new byte[w * h * 3 / 2];
        // Every byte starts dark, including the chroma bytes, which stay that way.
        Arrays.fill(frame, (byte) 16);
        // For example, with w = 640 the card is 384 wide and 384*54/86 = 241 high, the proportions
        // of an ID card.
        int cardW = w * 6 / 10, cardH = cardW * 54 / 86;
        for (int y = (h - cardH) / 2; y < (h + cardH) / 2; y++) {
            // Each row of the centred rectangle is filled with bright luma, from column
            // (w-cardW)/2 up to, but not including, (w+cardW)/2.
            Arrays.fill(frame, y * w + (w - cardW) / 2, y * w + (w + cardW) / 2, (byte) 235);
        }
        // The frame goes to the preview callback that the screen registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);

        String path = (String) reply[0];
        assertTrue(path, path.startsWith(new File(screen.getCacheDir(), "detect").getPath()) && path.endsWith(".png"));
        assertTrue(new File(path).length() > 0);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }
}
