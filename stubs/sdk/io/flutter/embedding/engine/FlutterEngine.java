// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): in-process and plain. No Dart VM
// or renderer runs; the engine holds its messenger (DartExecutor), its plug-ins, the platform
// channel and a texture registry.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final FlutterEngineConnectionRegistry pluginRegistry;

    public FlutterEngine(Context context) {
        this(context, null);
    }

    public FlutterEngine(Context context, String[] dartVmArgs) {
        this(context, dartVmArgs, true);
    }

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
        this(context, dartVmArgs, automaticallyRegisterPlugins, false);
    }

    /**
     * Unlike Flutter, this starts no native engine: dartVmArgs and waitForRestorationData are
     * ignored, where Flutter passes the VM arguments to its loader and uses the flag for its
     * restoration channel.
     */
    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins,
                         boolean waitForRestorationData) {
        pluginRegistry = new FlutterEngineConnectionRegistry(context, this);
        if (automaticallyRegisterPlugins) {
            registerGeneratedPlugins(this);
        }
    }

    /** As Flutter does: calls the app's io.flutter.plugins.GeneratedPluginRegistrant, if it has one. */
    public static void registerGeneratedPlugins(FlutterEngine engine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getDeclaredMethod("registerWith", FlutterEngine.class).invoke(null, engine);
        } catch (Exception e) {
            Log.w("FlutterEngine", "GeneratedPluginRegistrant not run: " + e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return pluginRegistry;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return pluginRegistry;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    /**
     * Flutter's destroy also notifies engine lifecycle listeners and releases the native engine;
     * this stub only detaches and removes the plug-ins.
     */
    public void destroy() {
        pluginRegistry.detachFromActivity();
        pluginRegistry.removeAll();
    }
}
