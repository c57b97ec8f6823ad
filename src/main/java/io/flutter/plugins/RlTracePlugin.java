/*
 * Answers Dart queries on the trace_plugin channel with startup tracing data from Tracer: the
 * dumped trace events, the first event's begin time and whether the start was hot. It keeps no
 * state beyond the channel and replies synchronously to each call.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.talrivan.cupid.utils.Tracer;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RlTracePlugin implements MethodChannel.MethodCallHandler, FlutterPlugin {

  private static final String CHANNEL_NAME = "com.talrivan.cupid/trace_plugin";

  private MethodChannel channel;

  public static void registerWith(FlutterActivity activity) {
    // Returns early when the activity already reports a plugin under CHANNEL_NAME, so a second
    // handler is not attached.
    if (activity.hasPlugin(CHANNEL_NAME)) {
      return;
    }
    MethodChannel channel = new MethodChannel(activity.getFlutterView(), CHANNEL_NAME);
    channel.setMethodCallHandler(new RlTracePlugin());
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Each known method answers with Tracer's value at the time of the call; unknown names get
    // notImplemented.
    if (call.method.equals("dumpTraceEvent")) {
      result.success(Tracer.dumpTraceEvent());
    } else if (call.method.equals("dumpFirstEventBeginTime")) {
      result.success(Tracer.TracerStatus.dumpFirstEventBeginTime());
    } else if (call.method.equals("dumpHotStartStatus")) {
      result.success(Tracer.TracerStatus.isHotStart());
    } else {
      result.notImplemented();
    }
  }
}
