/*
 * Connects a Dart method channel to the ConnsdkWrapper singleton, which holds all state and does
 * all work. Either registerWith or onAttachedToEngine builds the channel, makes a plugin instance
 * its handler, and stores the application context and channel in the wrapper. Later calls and the
 * detach event are forwarded there.
 */
package com.obronix.common.connsdk.connsdk_plugin;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class ConnsdkPlugin implements FlutterPlugin, MethodCallHandler {
  /**
   * Plugin registration.
   */
  public static void registerWith(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.wellara.nvwa/connsdk_plugin");
    channel.setMethodCallHandler(new ConnsdkPlugin());
    init(registrar.context(), channel);
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "com.wellara.nvwa/connsdk_plugin");
    channel.setMethodCallHandler(this);
    init(flutterPluginBinding.getApplicationContext(), channel);
  }

  /**
   * Both registration paths use this. The channel saved here replaces any earlier one, so the
   * wrapper's later messages to Dart go to the most recently registered engine.
   */
  private static void init(Context context, MethodChannel channel) {
    ConnsdkWrapper.getInstance().saveContext(context.getApplicationContext());
    ConnsdkWrapper.getInstance().saveChannel(channel);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    ConnsdkWrapper.getInstance().onMethodCall(call, result);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    ConnsdkWrapper.getInstance().onDetachedFromEngine(binding);
  }
}
