/*
 * Handles the overlay permission for Dart: the method channel checks it or opens the system screen
 * to grant it, and an event channel pushes the current state back. Once a request has been made,
 * each ON_RESUME of the activity sends a fresh check result to the listener, if one is subscribed.
 * A resume happens, for example, when the user comes back from that screen.
 */
package com.talrivan.videocall;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.talrivan.videocall.permission.FloatPermissionUtil;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

class PermissionController extends BaseController implements EventChannel.StreamHandler {

    private final static String EVENT_NAME = "com.talrivan.cupid/event_talrivan_videocall_permissions";

    private EventChannel mEventChannel;
    private EventChannel.EventSink mEventSink;

    /**
     * Set by the first request and not cleared afterwards, so from then on every resume reports
     * the state, not only the first one after the request.
     */
    private boolean isRequestPermissions;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        super.onAttachedToEngine(binding);
        // Event Channel
        mEventChannel = new EventChannel(binding.getBinaryMessenger(), EVENT_NAME);
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        super.onDetachedFromEngine(binding);
        mEventChannel.setStreamHandler(null);
    }

    @Override
    String getMethodChannelName() {
        return "com.talrivan.cupid/method_talrivan_videocall_permissions";
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "checkFloatPermission":
                handleCheckFloatPermission(result);
                break;
            case "requestFloatPermission":
                handleRequestFloatPermission(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void handleCheckFloatPermission(@NonNull MethodChannel.Result result) {
        // Without an activity (before the plugin is attached to one) the permission is reported as
        // not granted.
        result.success(mActivity != null && FloatPermissionUtil.checkFloatPermission(mActivity));
    }

    private void handleRequestFloatPermission(@NonNull MethodChannel.Result result) {
        FloatPermissionUtil.requestFloatPermission(mActivity);
        // Reports true as soon as the screen is launched; the actual grant result arrives later
        // through the event channel.
        result.success(true);
        isRequestPermissions = true;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink is held only while Dart listens. onCancel drops it, and onStateChanged sends
        // nothing while it is null.
        mEventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        mEventSink = null;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME && mEventSink != null && isRequestPermissions) {
            boolean permission = FloatPermissionUtil.checkFloatPermission(mActivity);
            mEventSink.success(permission);
        }
    }
}
