// Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android): an Activity that hosts a
// FlutterEngine in the documented order: provide the engine (its own when none is provided),
// configure it, provide the platform plug-in, attach the engine's ActivityAware plug-ins, and report
// the first frame once the Activity is resumed. It shows an empty view in place of Flutter's.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

public class FlutterActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;
    private PlatformPlugin platformPlugin;
    private boolean firstFrameReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        isFlutterEngineFromHost = flutterEngine != null;
        // Unlike Flutter, which first looks for a cached engine named in the launch intent, this
        // stub makes a new engine whenever provideFlutterEngine gives none.
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this, null, false);
        }
        platformPlugin = providePlatformPlugin(this, flutterEngine);
        flutterEngine.getActivityControlSurface().attachToActivity(this, lifecycle);
        configureFlutterEngine(flutterEngine);
        setContentView(new FrameLayout(this));
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!firstFrameReported) {
            firstFrameReported = true;
            onFlutterUiDisplayed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.getActivityControlSurface().detachFromActivity();
        if (platformPlugin != null) {
            platformPlugin.destroy();
            platformPlugin = null;
        }
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (shouldDestroyEngineWithHost()) {
            flutterEngine.destroy();
        }
    }

    /**
     * Unlike Flutter's FlutterActivity, this stub passes back presses, user-leave hints and
     * trim-memory calls nowhere; only new intents, activity results and permission results reach
     * the engine's control surface.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        flutterEngine.getActivityControlSurface().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.getActivityControlSurface().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterEngine.getActivityControlSurface().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** Registers the app's generated plug-ins, as Flutter does. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        FlutterEngine.registerGeneratedPlugins(flutterEngine);
    }

    public PlatformPlugin providePlatformPlugin(Activity activity, FlutterEngine flutterEngine) {
        return new PlatformPlugin(activity, flutterEngine.getPlatformChannel());
    }

    public void onFlutterUiDisplayed() {
    }

    public boolean shouldDestroyEngineWithHost() {
        // Unlike Flutter, this stub ignores the launch intent's destroy-engine extra and decides
        // only by whether provideFlutterEngine supplied the engine.
        return !isFlutterEngineFromHost;
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
