/*
 * Turns accelerometer readings into shake callbacks. The host calls onResume to register with the
 * default accelerometer and onPause to unregister. Between those calls, each reading's magnitude
 * minus standard gravity is compared with the threshold, and mLastShake limits callbacks to one
 * per second.
 */
package com.quavatro.cyvozo.log.upload.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken: the acceleration, gravity taken out, passes
 * SHAKE_THRESHOLD (m/s²), at most once every MIN_INTERVAL_MS.
 */
public class IKShakeShake implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private static final float SHAKE_THRESHOLD = 15f;
    private static final long MIN_INTERVAL_MS = 1000;

    private final SensorManager mSensorManager;
    private OnShakeListener mListener;
    private long mLastShake;

    public IKShakeShake(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    /**
     * Does nothing when the sensor service or an accelerometer is missing, so no shake is ever
     * reported in that case.
     */
    public void onResume() {
        Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A phone at rest reads about 9.81 in total, so force is near 0. A reading of (20, 5, 3)
        // gives sqrt(434) ≈ 20.83, minus 9.81 ≈ 11.02, which is below 15.
        double force = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = System.currentTimeMillis();
        // Both tests are strict, so a shake exactly 1000 ms after the last one is ignored.
        // mLastShake starts at 0, so the first strong reading always passes.
        if (force > SHAKE_THRESHOLD && now - mLastShake > MIN_INTERVAL_MS) {
            mLastShake = now;
            if (mListener != null) {
                mListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
