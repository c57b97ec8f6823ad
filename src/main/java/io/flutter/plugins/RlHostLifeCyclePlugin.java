/*
 * Streams the strings "attached" and "detached" to Dart over the "host_lifecycle/event" event
 * channel as the plugin gains or loses its Activity. The sink exists only between onListen and
 * either onCancel or engine detach, and events raised while it is null are dropped. Config-change
 * detach and reattach are only logged, so a rotation produces no event.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;

public class RlHostLifeCyclePlugin implements FlutterPlugin, ActivityAware, EventChannel.StreamHandler {
    private final static String TAG = "HostLifeCyclePlugin";
    private EventChannel mEventChannel;
    /**
     * Set by onListen and cleared by onCancel and onDetachedFromEngine; every send checks it for
     * null first.
     */
    private EventChannel.EventSink mEventSink;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Log.i(TAG, "onAttachedToEngine: ");
        mEventChannel = new EventChannel(binding.getBinaryMessenger(), "host_lifecycle/event");
        mEventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        Log.i(TAG, "onDetachedFromEngine: ");
        mEventChannel.setStreamHandler(null);
        mEventSink = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Log.i(TAG, "onAttachedToActivity: ");
        if(mEventSink != null) {
            mEventSink.success("attached");
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.i(TAG, "onDetachedFromActivityForConfigChanges: ");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Log.i(TAG, "onReattachedToActivityForConfigChanges: ");
    }

    @Override
    public void onDetachedFromActivity() {
        Log.i(TAG, "onDetachedFromActivity: ");
        if(mEventSink != null) {
            mEventSink.success("detached");
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        mEventSink = eventSink;
        // A new listener is told "attached" at once, whether or not an Activity is attached at
        // that moment.
        mEventSink.success("attached");
    }

    @Override
    public void onCancel(Object o) {
        mEventSink = null;
    }
}
