// Stand-in for Flutter's engine PluginRegistry (io.flutter.embedding.engine.plugins): the plug-ins
// attached to one engine, by class.
package io.flutter.embedding.engine.plugins;

import java.util.Set;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    void add(Set<FlutterPlugin> plugins);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);

    void remove(Class<? extends FlutterPlugin> pluginClass);

    void removeAll();
}
