/*
 * Supplies the shared Flutter plugin wiring for the controllers. Attaching to the engine stores
 * the application context, opens a method channel under the name the subclass returns, and routes
 * that channel's calls to onMethodCall. Attaching to an activity records the activity and
 * registers the controller as an observer of its lifecycle, so onStateChanged receives that
 * activity's events. Both hooks do nothing here and are meant to be overridden.
 */
package com.talrivan.videocall;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

abstract class BaseController
        implements
            FlutterPlugin,
            ActivityAware,
            LifecycleEventObserver,
            MethodChannel.MethodCallHandler {

    protected MethodChannel mMethodChannel;
    protected Context mContext;
    protected Activity mActivity;
    protected Lifecycle mLifecycle;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        mContext = binding.getApplicationContext();
        mMethodChannel = new MethodChannel(binding.getBinaryMessenger(), getMethodChannelName());
        mMethodChannel.setMethodCallHandler(this);
    }

    abstract String getMethodChannelName();

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        mMethodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
        // The embedding passes the lifecycle wrapped in a HiddenLifecycleReference, so it has to
        // be unwrapped before an observer can be added.
        mLifecycle = ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
        mLifecycle.addObserver(this);
    }

    /**
     * A configuration change runs the full detach and then the full attach. The observer is
     * therefore removed from the old lifecycle before being added to the new one, and is never
     * registered twice.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() { onDetachedFromActivity(); }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) { onAttachedToActivity(binding); }

    @Override
    public void onDetachedFromActivity() {
        // Requires an earlier onAttachedToActivity, since mLifecycle is only set there.
        mLifecycle.removeObserver(this);
        mActivity = null;
    }

    // Method Channel

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {}

    // Lifecycle

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {}
}
