/*
 * Lets Dart read a market track id through HuaweiPlatformUtil on its method channel, replying with
 * an error when the platform check fails. Registration works either through registerWith for the
 * older FlutterActivity embedding or through onAttachedToEngine, which keeps the channel so its
 * handler can be cleared on detach.
 */
package io.flutter.plugins;

import android.text.TextUtils;

import com.talrivan.cupid.utils.HuaweiPlatformUtil;
import com.quavatro.cyvozo.logger.recorder.IKLogRecorder;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RlHuaweiMarketChannelPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "HuaweiMarketChannelPlug";
    private static final String NAME = "com.talrivan.cupid/huawei_market_channel";

    private MethodChannel channel;

    public static void registerWith(FlutterActivity activity) {
        if (activity.hasPlugin(NAME)) {
            return;
        }
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(new RlHuaweiMarketChannelPlugin());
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
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Only "getMarketTrackId" is handled, and TextUtils.equals is used so a null method name
        // does not throw.
        if (TextUtils.equals("getMarketTrackId", methodCall.method)) {
            if (HuaweiPlatformUtil.isSupportHuaweiPlatform()) {
                String trackId = HuaweiPlatformUtil.getMarketTrackId();
                // The id from HuaweiPlatformUtil is sent to Dart unchanged, before it is logged.
                result.success(trackId);
                IKLogRecorder.i(TAG, "getMarketTrackId : " + trackId);
            } else {
                IKLogRecorder.w(TAG, "getMarketTrackId error, current OS platform not support Huawei.");
                // Dart receives a PlatformException with code "-1" and no details.
                result.error("-1", "current OS platform not support Huawei.", null);
            }
        }
    }
}
