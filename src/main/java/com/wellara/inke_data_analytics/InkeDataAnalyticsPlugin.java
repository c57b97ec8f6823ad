/*
 * Receives calls on the "inke_data_analytics" Flutter method channel and dispatches them by method
 * name. It returns the platform version, forwards track events to FlutterTracker, and toggles
 * whether logid goes into the query parameters.
 */
package com.wellara.inke_data_analytics;

import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class InkeDataAnalyticsPlugin implements MethodChannel.MethodCallHandler {

    private static final String METHOD_GET_PLATFORM_VERSION = "getPlatformVersion";
    private static final String METHOD_TRACK = "track";
    private static final String METHOD_ENABLE_QUERY_LOGID = "enableQueryLogid";

    /**
     * Static, and read by FlutterTracker.fillQueryParams on every track call. It stays false until
     * Flutter enables it.
     */
    public static boolean enableQueryLogid = false;

    /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name must match the one used on the Dart side, or calls never arrive here.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "inke_data_analytics");
        channel.setMethodCallHandler(new InkeDataAnalyticsPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case METHOD_GET_PLATFORM_VERSION:
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case METHOD_TRACK:
                if (call.arguments instanceof Map) {
                    FlutterTracker.sendTrack((Map<String, ?>) call.arguments);
                    result.success(null);
                } else {
                    // The text is passed as the error code, with empty message and details.
                    result.error("埋点参数必须为Map类型", "", "");
                }
                break;
            case METHOD_ENABLE_QUERY_LOGID:
                Object enable = call.argument("enable");
                // A missing or non-Boolean enable argument leaves the flag unchanged, yet the call
                // still reports success.
                if (enable instanceof Boolean) {
                    enableQueryLogid = (boolean) enable;
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }
}
