/*
 * Tracks which way the device is held from the accelerometer, as an effect SDK rotation. start
 * registers a single shared listener, stop removes it, and getOrientation returns the last value
 * the listener wrote. sSensorManager marks whether the listener is registered.
 */
package com.bytedance.labcv.core.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;

/**
 * Follows how the device is held, from the accelerometer, so faces are found in the frame's
 * orientation. Upright until the first reading.
 */
public final class OrientationSensor {
    private static SensorManager sSensorManager;
    /**
     * Volatile because the listener writes it and readers on other threads call getOrientation.
     */
    private static volatile EffectsSDKEffectConstants.Rotation sOrientation = EffectsSDKEffectConstants.Rotation.CLOCKWISE_ROTATE_0;

    private static final SensorEventListener LISTENER = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            // The axis with the larger gravity component decides the rotation. For example, x =
            // 9.8 and y = 0.3 gives 90, while an upright phone with y near 9.8 gives 0.
            if (Math.abs(x) > Math.abs(y)) {
                sOrientation = x > 0 ? EffectsSDKEffectConstants.Rotation.CLOCKWISE_ROTATE_90
                        : EffectsSDKEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
            } else {
                sOrientation = y > 0 ? EffectsSDKEffectConstants.Rotation.CLOCKWISE_ROTATE_0
                        : EffectsSDKEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private OrientationSensor() {
    }

    public static synchronized void start(Context context) {
        // A second start while registered does nothing, so the listener is never added twice.
        if (sSensorManager != null) {
            return;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and sSensorManager stays null, so a later
        // start tries again.
        if (sensor != null) {
            sSensorManager = manager;
            manager.registerListener(LISTENER, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static synchronized void stop() {
        if (sSensorManager != null) {
            sSensorManager.unregisterListener(LISTENER);
            // Cleared so a later start can register again.
            sSensorManager = null;
        }
    }

    public static EffectsSDKEffectConstants.Rotation getOrientation() {
        return sOrientation;
    }
}
