// Stand-in for Flutter's v1 FlutterActivity (io.flutter.app): an Activity with its own engine whose
// view is the messenger v1 plug-ins register on.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity implements PluginRegistry {
    private FlutterView flutterView;
    private ShimPluginRegistry registry;

    /**
     * Unlike Flutter's v1 FlutterActivity, this stub passes no activity or permission results or
     * new intents on to plug-ins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = new FlutterEngine(this);
        flutterView = new FlutterView(this, engine);
        registry = new ShimPluginRegistry(engine);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return registry.registrarFor(pluginKey);
    }

    @Override
    public boolean hasPlugin(String pluginKey) {
        return registry.hasPlugin(pluginKey);
    }
}
