/*
 * Serves the "startDetect" method on CHANNEL by starting the ID-card screen through the
 * DetectorManager singleton from the activity the plugin is currently attached to. The reply is
 * passed on as the result callback and answered once when DetectorManager delivers a path. The
 * activity reference follows the ActivityAware lifecycle and is null between detach and reattach.
 */
package com.talrivan.idcard_detector;

import android.app.Activity;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Dart's way into the ID-card camera screen: "startDetect" opens it and replies, when it closes,
 * with the card image's path ("" if it could not be saved, null if the user went back).
 */
public class IdcardDetectorPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.talrivan.cupid/idcard_detector";

    private MethodChannel mChannel;
    private Activity mActivity;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        mChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Unregistering the handler stops further Dart calls from reaching this instance after the
        // engine lets go of it.
        mChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (!"startDetect".equals(call.method)) {
            result.notImplemented();
        } else if (mActivity == null) {
            // This also happens during a configuration change, while mActivity is null between
            // detach and reattach.
            result.error("no_activity", "the ID-card screen needs a foreground activity", null);
        } else {
            // result::success receives the path DetectorManager hands back, which is "" or null in
            // the failure cases. A second startDetect before the first finishes answers the
            // earlier result with null.
            DetectorManager.getInstance().startDetect(mActivity, result::success);
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Cleared so no call can start the screen from an activity that is being recreated.
        // onReattachedToActivityForConfigChanges supplies the new one.
        mActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }
}
