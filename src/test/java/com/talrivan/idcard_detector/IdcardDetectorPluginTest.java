package com.talrivan.idcard_detector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talrivan.idcard_detector.myapplication.MyCameraManager;
import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class IdcardDetectorPluginTest {
    private FragmentActivity host;
    private FlutterEngine engine;
    private final Object[] reply = {"none"};

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        engine = new FlutterEngine(host, null, false);
        engine.getPlugins().add(new IdcardDetectorPlugin());
        engine.getActivityControlSurface().attachToActivity(host, host.getLifecycle());
    }

    /** Dart asks for a detection; the app opens the camera screen, which is returned. */
    private ActivityController<NewDetectActivity> startDetect() {
        engine.getDartExecutor().invokeMethod(IdcardDetectorPlugin.CHANNEL, "startDetect", null, new MethodChannel.Result() {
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
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewDetectActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NewDetectActivity> screen = Robolectric.buildActivity(NewDetectActivity.class, intent).setup();
        return screen;
    }

    @Test
    public void aCardInFrontOfTheCameraIsSavedAndItsPathRepliedToDart() {
        NewDetectActivity screen = startDetect().get();
        ViewGroup container = screen.findViewById(R.id.cameraViewContainer);
        SurfaceView preview = (SurfaceView) container.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        MyCameraManager cameraManager = ReflectionHelpers.getField(screen, "mMyCameraManager");
        Camera camera = ReflectionHelpers.getField(cameraManager, "mCamera");
        int w = cameraManager.getPreviewWidth();
        int h = cameraManager.getPreviewHeight();
        // NV21: a bright card (card proportions, 60% of each side) on a dark background.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 16);
        int cardW = w * 6 / 10, cardH = cardW * 54 / 86;
        for (int y = (h - cardH) / 2; y < (h + cardH) / 2; y++) {
            Arrays.fill(frame, y * w + (w - cardW) / 2, y * w + (w + cardW) / 2, (byte) 235);
        }
        shadowOf(camera).invokePreviewCallback(frame);

        String path = (String) reply[0];
        assertTrue(path, path.startsWith(new File(screen.getCacheDir(), "detect").getPath()) && path.endsWith(".png"));
        assertTrue(new File(path).length() > 0);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void leavingTheScreenRepliesNull() {
        startDetect().get().onBackPressed();
        assertArrayEquals(new Object[]{null}, reply);

        reply[0] = "none";
        NewDetectActivity screen = startDetect().get();
        screen.findViewById(R.id.iv_back).performClick();
        assertArrayEquals(new Object[]{null}, reply);
    }
}
