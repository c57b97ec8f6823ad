// Stand-in for Flutter's FlutterEngineConnectionRegistry (io.flutter.embedding.engine): attaches the
// plug-ins to the engine and, while an Activity hosts it, to that Activity.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

/**
 * Only Activity attachment is relayed: unlike Flutter's registry, this one never attaches plug-ins
 * to a Service, BroadcastReceiver or ContentProvider, and it has no config-change path, so
 * onDetachedFromActivityForConfigChanges and onReattachedToActivityForConfigChanges are never
 * called from here and an Activity swap is a full detach and attach.
 */
class FlutterEngineConnectionRegistry implements PluginRegistry, ActivityControlSurface {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityBinding activityBinding;

    FlutterEngineConnectionRegistry(Context context, FlutterEngine engine) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), engine,
                engine.getDartExecutor(), engine.getRenderer(), new FlutterPlugin.DefaultFlutterAssets());
    }

    @Override
    public synchronized void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    @Override
    public synchronized void add(Set<FlutterPlugin> plugins) {
        for (FlutterPlugin plugin : plugins) {
            add(plugin);
        }
    }

    @Override
    public synchronized boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public synchronized FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    @Override
    public synchronized void remove(Class<? extends FlutterPlugin> pluginClass) {
        FlutterPlugin plugin = plugins.remove(pluginClass);
        if (plugin == null) {
            return;
        }
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        plugin.onDetachedFromEngine(pluginBinding);
    }

    @Override
    public synchronized void removeAll() {
        for (Class<? extends FlutterPlugin> pluginClass : new ArrayList<>(plugins.keySet())) {
            remove(pluginClass);
        }
    }

    @Override
    public synchronized void attachToActivity(Activity activity, Lifecycle lifecycle) {
        if (activityBinding != null) {
            detachFromActivity();
        }
        activityBinding = new ActivityBinding(activity, lifecycle);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    @Override
    public synchronized void detachFromActivity() {
        if (activityBinding == null) {
            return;
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityBinding = null;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityBinding binding = activityBinding;
        boolean handled = false;
        if (binding != null) {
            for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener l : binding.permissionListeners) {
                handled = l.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
            }
        }
        return handled;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityBinding binding = activityBinding;
        boolean handled = false;
        if (binding != null) {
            for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener l : binding.resultListeners) {
                handled = l.onActivityResult(requestCode, resultCode, data) || handled;
            }
        }
        return handled;
    }

    @Override
    public void onNewIntent(Intent intent) {
        ActivityBinding binding = activityBinding;
        if (binding != null) {
            for (io.flutter.plugin.common.PluginRegistry.NewIntentListener l : binding.newIntentListeners) {
                l.onNewIntent(intent);
            }
        }
    }

    /**
     * Unlike Flutter's binding, this one has no user-leave-hint or save-state listeners, and the
     * surface has no onUserLeaveHint or onSaveInstanceState that would call them.
     */
    private static final class ActivityBinding implements ActivityPluginBinding {
        private final Activity activity;
        private final HiddenLifecycleReference lifecycle;
        final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionListeners = new CopyOnWriteArrayList<>();
        final List<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> resultListeners = new CopyOnWriteArrayList<>();
        final List<io.flutter.plugin.common.PluginRegistry.NewIntentListener> newIntentListeners = new CopyOnWriteArrayList<>();

        ActivityBinding(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = new HiddenLifecycleReference(lifecycle);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object getLifecycle() {
            return lifecycle;
        }

        @Override
        public void addRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionListeners.remove(listener);
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            resultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            resultListeners.remove(listener);
        }

        @Override
        public void addOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            newIntentListeners.add(listener);
        }

        @Override
        public void removeOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
            newIntentListeners.remove(listener);
        }
    }
}
