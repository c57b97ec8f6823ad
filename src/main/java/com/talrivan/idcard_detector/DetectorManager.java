package com.talrivan.idcard_detector;

import android.app.Activity;
import android.content.Intent;

import com.talrivan.idcard_detector.myapplication.NewDetectActivity;

/**
 * Starts the ID-card camera screen and hands its one result to whoever started it: the saved
 * card image's path, "" when it could not be saved, or null when the user went back.
 */
public final class DetectorManager {
    private static final DetectorManager INSTANCE = new DetectorManager();

    private ResultCallback mCallback;

    public interface ResultCallback {
        void onResult(String path);
    }

    private DetectorManager() {
    }

    public static DetectorManager getInstance() {
        return INSTANCE;
    }

    /** A detection still waiting when a new one starts is answered with null. */
    public void startDetect(Activity activity, ResultCallback callback) {
        executeResult(null);
        mCallback = callback;
        activity.startActivity(new Intent(activity, NewDetectActivity.class));
    }

    /** Hands the result to the waiting caller, once; later results are dropped. */
    public void executeResult(String path) {
        ResultCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onResult(path);
        }
    }
}
