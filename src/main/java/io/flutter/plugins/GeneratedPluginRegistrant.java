package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the plug-ins of the tree that RlFlutterEngineManager does not add itself (in a Flutter
 * app this file is generated into the app's own source). v1 plug-ins, which only have
 * registerWith(Registrar), go through the shim registry.
 */
@Keep
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        // area B: network

        // area C: long connection and components
        flutterEngine.getPlugins().add(new com.obronix.common.core.common_plugin.CommonPlugin());
        flutterEngine.getPlugins().add(new com.obronix.common.connsdk.connsdk_plugin.ConnsdkPlugin());

        // area D: tracking, logs, uploads

        // area E: push

        // area E: media

        // area A: app shell
    }
}
