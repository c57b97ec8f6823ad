/*
 * Lets Dart code set the app icon badge count through the platform badge manager. Either
 * registration path creates the channel and keeps a context. The first updateBadgeCount call
 * initialises the badger with that context. Each call then forwards the count and returns the
 * manager's result, or returns false when no count argument was sent.
 */
package com.talrivan.badge;

import android.content.Context;
import android.util.Log;

import com.talrivan.badge.platform.BadgeManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TalriVanBadgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel mChannel;


    /**
     * Set by the first updateBadgeCount call so that initBadger runs only once per plugin
     * instance; nothing resets it on detach.
     */
    private boolean isInit = false;


    private static final String CHANNEL_NAME = "com.talrivan.cupid/badge";
    /**
     * Holds the active context under registerWith and the application context under
     * onAttachedToEngine; both initBadger and updateBadgeCount receive it.
     */
    private Context mContext;
    private static final String TAG = "TalriVanBadgePlugin";

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final TalriVanBadgePlugin plugin = new TalriVanBadgePlugin();
        plugin.mChannel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        plugin.mChannel.setMethodCallHandler(plugin);
        plugin.mContext = registrar.activeContext();
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        mContext = flutterPluginBinding.getApplicationContext();
        mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        mChannel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("updateBadgeCount")) {
            handleUpdateBadgeCount(call, result);
        } else {
            result.notImplemented();
        }
    }


    private void handleUpdateBadgeCount(MethodCall call, MethodChannel.Result result) {
        Log.i(TAG, "handleUpdateBadgeCount: ");
        // Initialisation is lazy: it runs on the first update request rather than at attach time,
        // so the badger needs a context only once a count is actually sent.
        if (!isInit) {
            isInit = true;
            BadgeManager.getInstance().initBadger(mContext);
        }

        // Without a count argument, the manager is never called and Dart receives false; with one,
        // Dart receives whatever updateBadgeCount returns.
        if (call.hasArgument("count")) {
            int badgeCount = call.argument("count");
            result.success(BadgeManager.getInstance().updateBadgeCount(mContext, badgeCount));
        } else {
            result.success(false);
        }

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Detaching clears the handler, so later calls on this channel get no reply from this
        // instance.
        mChannel.setMethodCallHandler(null);
    }
}
