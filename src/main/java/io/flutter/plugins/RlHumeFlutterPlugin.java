/*
 * Answers "getChannel" with whatever HumeSDK.getChannel returns for the context stored at
 * registration. registerWith, for the older embedding, stores the activity and skips registration
 * if the name is already present. onAttachedToEngine instead stores the application context. One
 * of them must run before any call, since mContext stays null until then.
 */
package io.flutter.plugins;

import android.content.Context;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RlHumeFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String NAME = "com.talrivan.cupid/hume";

    private MethodChannel channel;
    private Context mContext;

    public static void registerWith(FlutterActivity activity) {
        if (activity.hasPlugin(NAME)) {
            return;
        }
        RlHumeFlutterPlugin plugin = new RlHumeFlutterPlugin();
        plugin.mContext = activity;
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getChannel":           //查询渠道
                // The SDK result goes to Dart unchanged, and the call reads no arguments.
                result.success(HumeSDK.getChannel(mContext));
                break;
            // Unknown methods are logged and answered as not implemented.
            default:
                Log.e("flutter", "方法未实现! InkeSearchFlutterPlugin method=" + call.method);
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

}
