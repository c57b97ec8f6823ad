/*
 * Adds the tree's Flutter plug-ins to one engine, grouped by area. Plug-ins written for the v2
 * embedding are created and added to the engine's plug-in registry. The v1 plug-ins are set up
 * through a ShimPluginRegistry that wraps the same engine, and each gets a registrar named after
 * its class.
 */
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
        // One shim serves every v1 plug-in below; each registrarFor call names its plug-in by
        // fully qualified class name.
        ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
        // network
        com.talrivan.network.talrivan_network.TalrivanNetworkPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.talrivan.network.talrivan_network.TalrivanNetworkPlugin"));

        // long connection and components
        flutterEngine.getPlugins().add(new com.obronix.common.core.common_plugin.CommonPlugin());
        flutterEngine.getPlugins().add(new com.obronix.common.connsdk.connsdk_plugin.ConnsdkPlugin());

        // tracking, logs, uploads
        flutterEngine.getPlugins().add(new com.talrivan.logger.LoggerPlugin());
        flutterEngine.getPlugins().add(new com.wellara.inke_log_uploader.InkeLogUploaderPlugin());
        // Analytics and the uploader are v1 plug-ins here, so they go through the shim, while the
        // log uploader beside them is added directly.
        com.wellara.inke_data_analytics.InkeDataAnalyticsPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.wellara.inke_data_analytics.InkeDataAnalyticsPlugin"));
        com.wellara.inke_uploader.InkeUploaderPlugin.registerWith(
                shimPluginRegistry.registrarFor("com.wellara.inke_uploader.InkeUploaderPlugin"));

        // push
        flutterEngine.getPlugins().add(new galvimex.talrivan_push.GalviMexPlugin());
        // The push bridge is a shared instance from getInstance rather than a new object, so this
        // engine gets the same object any other caller of getInstance holds.
        flutterEngine.getPlugins().add(com.quavatro.ikpush.platform.PushBridgePlugin.getInstance());

        // media
        flutterEngine.getPlugins().add(new com.peldanex.pag.PagAnimPlugin());
        flutterEngine.getPlugins().add(new com.cyvozo.gift.spine.api.SpineTexturePlugin());
        // VideoGiftPlayer's event codes 1 to 3 are the ones this plug-in defines.
        flutterEngine.getPlugins().add(new com.talrivan.videogift.VideoGiftPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.videocall.TalriVanVideoCallPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.badge.TalriVanBadgePlugin());
        flutterEngine.getPlugins().add(new com.talrivan.reshape.TalriVanReshape());
        flutterEngine.getPlugins().add(new com.talrivan.idcard_detector.IdcardDetectorPlugin());

        // app shell
        flutterEngine.getPlugins().add(new com.talrivan.cupid.shuzilm.ShuzilmPlugin());
    }
}
