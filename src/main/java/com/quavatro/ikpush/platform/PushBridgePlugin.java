/*
 * Flutter plugin kept as one shared instance. It opens a method channel when attached to an engine
 * and answers every incoming call as not implemented. Push token reports are posted to the main
 * thread and logged there. The activity lifecycle callbacks do nothing.
 */
package com.quavatro.ikpush.platform;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PushBridgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private static final String NAME = "com.talrivan.cupid/pushBridge";

    private PushBridgePlugin() {
    }

    /**
     * Holder idiom: SingleHolder loads on the first getInstance call, and JVM class initialisation
     * creates exactly one instance without explicit locking.
     */
    public static PushBridgePlugin getInstance() {
        return SingleHolder.cBridgePlugin;
    }

    /**
     * Stays null until onAttachedToEngine; it is replaced on each attach.
     */
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops calls from being routed here after detach; the channel field
        // itself is kept.
        channel.setMethodCallHandler(null);
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        IKLog.i("com.talrivan.cupid/pushBridge", "CommonBridgePlugin onMethodCall method=" + call.method);
        // default is the only case, so every method name gets notImplemented.
        switch (call.method) {

            default: {
                result.notImplemented();
            }
        }
    }


    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程记录获取到的推送 token
     */
    public void onGetPushToken(String pushToken, String from) {
        // Posting to the main looper lets callers report a token from any thread; the posted task
        // only logs from and the token.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    IKLog.i("onGetPushToken", "initTxPush onGetPushToken 开始回传 from=" + from + " ;token=" + pushToken);
                } catch (Exception e) {
                    IKLog.i("❌❌wu PushBridgePlugin", "onGetPushToken e=" + e);
                }


            }
        });
    }

    private static class SingleHolder {
        private static final PushBridgePlugin cBridgePlugin = new PushBridgePlugin();
    }
}
