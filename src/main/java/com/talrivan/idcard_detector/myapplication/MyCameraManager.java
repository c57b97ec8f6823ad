/*
 * Drives the legacy android.hardware.Camera API for a preview. startPreview opens and configures
 * the camera, and getCameraSurfaceView supplies the surface. showPreview starts the preview only
 * when both exist, so the two can happen in either order. Frames arrive on onPreviewFrame and are
 * throttled by mFps before reaching the listener. stopPreview releases the camera, and the surface
 * being destroyed also calls it, so a new surface needs another startPreview.
 */
package com.talrivan.idcard_detector.myapplication;

import android.content.Context;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the ID-card screen: startPreview opens it with the supported preview size
 * nearest the expected one and turns it to the screen; the preview shows on the SurfaceView made
 * here once its surface exists. At most fps frames a second (NV21, in the camera's own width and
 * height) go to the listener.
 */
@SuppressWarnings("deprecation")
public class MyCameraManager implements Camera.PreviewCallback {
    private static final String TAG = "MyCameraManager";

    public interface OnPreviewFrameListener {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private final Context mContext;
    private final WindowManager mWindowManager;
    private OnPreviewFrameListener mListener;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private int mFps = 30;
    /**
     * Zero means no frame has been delivered yet, so the first frame always passes the throttle.
     */
    private long mLastFrameMs;
    private int mExpectedWidth, mExpectedHeight;
    private int mPreviewWidth, mPreviewHeight;
    /**
     * The degrees the preview is turned clockwise, one of 0, 90, 180 or 270. It is set when the
     * camera opens.
     */
    private int mDisplayOrientation;

    public MyCameraManager(Context context, WindowManager windowManager) {
        mContext = context;
        mWindowManager = windowManager;
    }

    public void setOnPreviewFrameListener(OnPreviewFrameListener listener) {
        mListener = listener;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    /** The size wanted, in the camera's landscape terms (longer side first). */
    public void setExpectedPreviewSize(int width, int height) {
        mExpectedWidth = width;
        mExpectedHeight = height;
    }

    /** The view the preview shows on; the callback hears of its surface after the camera does. */
    public SurfaceView getCameraSurfaceView(SurfaceHolder.Callback callback) {
        SurfaceView view = new SurfaceView(mContext);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is stored before showPreview so a camera that is already open starts
                // drawing here. If the camera is not open yet, startPreview calls showPreview
                // later.
                mHolder = holder;
                showPreview();
                callback.surfaceCreated(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                callback.surfaceChanged(holder, format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Destroying the surface releases the camera as well. surfaceCreated alone cannot
                // restart the preview afterwards, because mCamera is then null.
                mHolder = null;
                stopPreview();
                callback.surfaceDestroyed(holder);
            }
        });
        return view;
    }

    public void startPreview() {
        // Repeat calls while the camera is open do nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open() with no argument opens the first back-facing camera. It returns null
            // when the device has none, and open failures are logged.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera not available", e);
        }
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes());
        // If the camera lists no sizes, its default preview size is kept.
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
        }
        // Reading the size back from the camera makes the fields hold the size in effect,
        // including when nearestSize found nothing.
        Camera.Size preview = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = preview.width;
        mPreviewHeight = preview.height;
        mDisplayOrientation = displayOrientation();
        mCamera.setDisplayOrientation(mDisplayOrientation);
        mCamera.setPreviewCallback(this);
        showPreview();
    }

    private void showPreview() {
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
        }
    }

    public void stopPreview() {
        // The field is cleared before the release so repeat calls, and frames arriving during
        // shutdown, see no camera.
        Camera camera = mCamera;
        mCamera = null;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = SystemClock.uptimeMillis();
        // The minimum gap is 1000 / fps in whole milliseconds. At the default 30 it is 33 ms. An
        // fps of 0 or less is clamped to 1, giving 1000 ms, and an fps above 1000 gives 0, letting
        // every frame through.
        if (mListener == null || data == null || (mLastFrameMs != 0 && now - mLastFrameMs < 1000 / Math.max(mFps, 1))) {
            return;
        }
        mLastFrameMs = now;
        mListener.onPreviewFrame(data, mPreviewWidth, mPreviewHeight);
    }

    /** Whether the screen shows the camera turned by 90 or 270 degrees. */
    public boolean isRotated() {
        // For example, 90 and 270 give true, while 0 and 180 give false.
        return mDisplayOrientation % 180 != 0;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void enableFlash(boolean enable) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = enable ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // The mode is set only if the camera lists it, so a camera without a torch keeps its
        // current flash mode.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    private Camera.Size nearestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size s : sizes == null ? java.util.Collections.<Camera.Size>emptyList() : sizes) {
            // The distance is the sum of the width and height differences. For an expected
            // 1280x720, 1280x960 scores 240 and 1920x1080 scores 1000, so 1280x960 wins. On a tie
            // the first listed size is kept because the comparison is strict.
            long diff = Math.abs((long) s.width - mExpectedWidth) + Math.abs((long) s.height - mExpectedHeight);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        // The rotation constants run from 0 to 3, so multiplying by 90 gives degrees. Without a
        // WindowManager the display is taken as unrotated.
        int rotation = mWindowManager == null ? Surface.ROTATION_0 : mWindowManager.getDefaultDisplay().getRotation();
        int degrees = rotation * 90;
        // This is the back-camera formula. A sensor mounted at 90 gives 90 on an unrotated display
        // and (90 - 90 + 360) % 360 = 0 at ROTATION_90. Adding 360 keeps the value non-negative
        // before the modulo.
        return (info.orientation - degrees + 360) % 360;
    }
}
