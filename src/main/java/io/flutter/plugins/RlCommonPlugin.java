/*
 * Gives Dart a "callPhone" method that opens the system dialer with a number filled in, using
 * whichever Activity is currently attached. registerWith serves the older FlutterActivity
 * embedding and binds a new instance to that activity directly. The engine path instead creates
 * the channel in onAttachedToEngine and receives the activity through the ActivityAware callbacks.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RlCommonPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private static final String NAME = "com.talrivan.cupid/common";

    private MethodChannel channel;
    /**
     * Set from the binding on attach and reattach, and cleared on every detach, including config
     * changes, so a dial request in between does nothing.
     */
    private Activity mActivity;

    public static void registerWith(FlutterActivity activity) {
        // Returns early when the activity already reports this channel name as a registered
        // plugin, so a second call adds no handler.
        if (activity.hasPlugin(NAME)) {
            return;
        }
        RlCommonPlugin plugin = new RlCommonPlugin();
        plugin.mActivity = activity;
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "callPhone":
                String phoneNumber = call.argument("phoneNumber");
                // Null or empty numbers are skipped, yet the call is still answered with success,
                // so Dart cannot tell whether the dialer opened.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    callPhone(phoneNumber);
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    public void callPhone(String phoneNumber) {
        // ACTION_DIAL only shows the dialer with the number entered; the user must still place the
        // call. Example: "123" becomes the URI "tel:123".
        Intent intentPhone = new Intent(Intent.ACTION_DIAL);
        intentPhone.setData(Uri.parse("tel:"+phoneNumber));
        if(mActivity != null){
            mActivity.startActivity(intentPhone);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        mActivity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        mActivity = null;
    }
}
