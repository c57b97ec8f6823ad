// Stand-in for Flutter's ShimPluginRegistry (io.flutter.embedding.engine.plugins.shim): lets v1
// plug-ins (registerWith(Registrar)) run on a v2 engine. Its ShimRegistrarAggregate is added to the
// engine as a plug-in and hands the engine and the Activity on to each registrar.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterMain;
import io.flutter.view.TextureRegistry;

public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine flutterEngine;
    private final Map<String, Object> pluginMap = new HashMap<>();
    private final ShimRegistrarAggregate shimRegistrarAggregate;

    /**
     * Flutter's constructor always adds a fresh aggregate to the engine; this stub reuses one
     * already added, so every shim registry of an engine shares one aggregate and its bindings.
     */
    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        FlutterPlugin existing = flutterEngine.getPlugins().get(ShimRegistrarAggregate.class);
        if (existing != null) {
            shimRegistrarAggregate = (ShimRegistrarAggregate) existing;
        } else {
            shimRegistrarAggregate = new ShimRegistrarAggregate();
            flutterEngine.getPlugins().add(shimRegistrarAggregate);
        }
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        if (hasPlugin(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        // The key keeps mapping to null: registrars here have no publish, so unlike Flutter
        // nothing a plug-in publishes is stored, and there is no valuePublishedByPlugin to read it
        // back.
        pluginMap.put(pluginKey, null);
        ShimRegistrar registrar = new ShimRegistrar(flutterEngine);
        shimRegistrarAggregate.addPlugin(registrar);
        return registrar;
    }

    @Override
    public boolean hasPlugin(String pluginKey) {
        return pluginMap.containsKey(pluginKey);
    }

    private static class ShimRegistrarAggregate implements FlutterPlugin, ActivityAware {
        private final Set<ShimRegistrar> shimRegistrars = new HashSet<>();
        private FlutterPluginBinding flutterPluginBinding;
        private ActivityPluginBinding activityPluginBinding;

        synchronized void addPlugin(ShimRegistrar shimRegistrar) {
            shimRegistrars.add(shimRegistrar);
            if (flutterPluginBinding != null) {
                shimRegistrar.onAttachedToEngine(flutterPluginBinding);
            }
            if (activityPluginBinding != null) {
                shimRegistrar.onAttachedToActivity(activityPluginBinding);
            }
        }

        @Override
        public synchronized void onAttachedToEngine(FlutterPluginBinding binding) {
            flutterPluginBinding = binding;
            for (ShimRegistrar r : shimRegistrars) {
                r.onAttachedToEngine(binding);
            }
        }

        @Override
        public synchronized void onDetachedFromEngine(FlutterPluginBinding binding) {
            for (ShimRegistrar r : shimRegistrars) {
                r.onDetachedFromEngine(binding);
            }
            flutterPluginBinding = null;
        }

        @Override
        public synchronized void onAttachedToActivity(ActivityPluginBinding binding) {
            activityPluginBinding = binding;
            for (ShimRegistrar r : shimRegistrars) {
                r.onAttachedToActivity(binding);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            onDetachedFromActivity();
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public synchronized void onDetachedFromActivity() {
            for (ShimRegistrar r : shimRegistrars) {
                r.onDetachedFromActivity();
            }
            activityPluginBinding = null;
        }
    }

    /**
     * Unlike Flutter's registrar, this one offers no platform view registry, no view, and no
     * view-destroy or user-leave-hint listeners.
     */
    private static class ShimRegistrar implements Registrar, FlutterPlugin, ActivityAware {
        private final FlutterEngine flutterEngine;
        private FlutterPluginBinding pluginBinding;
        private ActivityPluginBinding activityPluginBinding;
        private final Set<ActivityResultListener> activityResultListeners = new HashSet<>();
        private final Set<RequestPermissionsResultListener> permissionListeners = new HashSet<>();
        private final Set<NewIntentListener> newIntentListeners = new HashSet<>();

        ShimRegistrar(FlutterEngine flutterEngine) {
            this.flutterEngine = flutterEngine;
        }

        @Override
        public Activity activity() {
            return activityPluginBinding != null ? activityPluginBinding.getActivity() : null;
        }

        @Override
        public Context context() {
            return pluginBinding != null ? pluginBinding.getApplicationContext() : null;
        }

        @Override
        public Context activeContext() {
            return activityPluginBinding == null ? context() : activity();
        }

        @Override
        public BinaryMessenger messenger() {
            return flutterEngine.getDartExecutor();
        }

        @Override
        public TextureRegistry textures() {
            return flutterEngine.getRenderer();
        }

        @Override
        public String lookupKeyForAsset(String asset) {
            return FlutterMain.getLookupKeyForAsset(asset);
        }

        @Override
        public Registrar addActivityResultListener(ActivityResultListener listener) {
            activityResultListeners.add(listener);
            if (activityPluginBinding != null) {
                activityPluginBinding.addActivityResultListener(listener);
            }
            return this;
        }

        @Override
        public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
            if (activityPluginBinding != null) {
                activityPluginBinding.addRequestPermissionsResultListener(listener);
            }
            return this;
        }

        @Override
        public Registrar addNewIntentListener(NewIntentListener listener) {
            newIntentListeners.add(listener);
            if (activityPluginBinding != null) {
                activityPluginBinding.addOnNewIntentListener(listener);
            }
            return this;
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityPluginBinding = binding;
            for (ActivityResultListener l : activityResultListeners) {
                binding.addActivityResultListener(l);
            }
            for (RequestPermissionsResultListener l : permissionListeners) {
                binding.addRequestPermissionsResultListener(l);
            }
            for (NewIntentListener l : newIntentListeners) {
                binding.addOnNewIntentListener(l);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            onDetachedFromActivity();
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            activityPluginBinding = null;
        }
    }
}
