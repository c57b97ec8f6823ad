/*
 * Acts as the registered Flutter plugin and forwards all six engine and activity callbacks,
 * unchanged, to one PermissionController. That controller is not registered by itself, so these
 * forwards are what open its channels and tie it to the activity lifecycle.
 */
package com.talrivan.videocall;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class TalriVanVideoCallPlugin
        implements
            FlutterPlugin,
            ActivityAware {

    /**
     * Created with the plugin and kept for its whole life, so the stream subscription and the
     * request flag survive activity reattachment.
     */
    private final PermissionController mPermissionController = new PermissionController();

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mPermissionController.onAttachedToEngine(binding);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mPermissionController.onDetachedFromEngine(binding);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mPermissionController.onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        mPermissionController.onDetachedFromActivityForConfigChanges();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        mPermissionController.onReattachedToActivityForConfigChanges(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        mPermissionController.onDetachedFromActivity();
    }
}
