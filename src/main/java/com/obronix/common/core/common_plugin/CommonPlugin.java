/*
 * Bridges the Flutter method channel "com.wellara.nvwa/common_plugin" to the shared CommonWrapper
 * singleton, through either the embedding attach callback or the static registerWith route. Both
 * routes create the channel, set its handler and then call init, which saves the application
 * context and channel in CommonWrapper and GlobalContext. Incoming calls and engine detach are
 * passed straight on to the wrapper, so this class keeps no state of its own.
 */
package com.obronix.common.core.common_plugin;

import android.app.Application;
import android.content.Context;

import com.quavatro.cyvozo.base.utils.GlobalContext;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class CommonPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        final MethodChannel channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "com.wellara.nvwa/common_plugin");
        channel.setMethodCallHandler(this);
        init(binding.getApplicationContext(), channel);
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "com.wellara.nvwa/common_plugin");
        // The registerWith route handles calls with a fresh plugin instance, while the attach
        // route uses the instance the engine created.
        channel.setMethodCallHandler(new CommonPlugin());
        init(registrar.context(), channel);
    }

    /**
     * init runs after the handler is set on both routes, and every registration overwrites the
     * wrapper's saved context and channel.
     */
    private static void init(Context context, MethodChannel channel) {
        CommonWrapper.getInstance().saveContext(context.getApplicationContext());
        // The channel saved last is the one that connection events are pushed to, so a later
        // registration redirects them.
        CommonWrapper.getInstance().saveChannel(channel);
        GlobalContext.setApplication((Application)context.getApplicationContext());
        GlobalContext.setAppContext(context.getApplicationContext());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        CommonWrapper.getInstance().onMethodCall(call, result);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        CommonWrapper.getInstance().onDetachedFromEngine(binding);
    }
}
