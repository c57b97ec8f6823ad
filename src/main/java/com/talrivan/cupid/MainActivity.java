/*
 * Hosts the Flutter UI on a shared engine that outlives the activity, reusing a cached
 * PlatformPlugin and registering plugins only when the engine manager's check allows it. onCreate
 * records start-up trace data before super.onCreate. The window starts without system bar
 * backgrounds and gets them, plus keep-screen-on, once the first Flutter frame is displayed. The
 * activity also forces portrait after configuration changes, routes new intents to /index, and
 * reconciles permission results with the actual grant state.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talrivan.cupid.flutter.RlFlutterEngineManager;
import com.talrivan.cupid.flutter.RlPlatformPluginCache;
import com.talrivan.cupid.utils.RlPrivacyUtils;
import com.talrivan.cupid.utils.Tracer;
import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformPlugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends FlutterActivity {
    private static final String TAG  = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The count is raised before buildArguments so the traced main_show_count includes this
        // show.
        Tracer.TracerStatus.updateMainShowCount();
        Tracer.methodIn("MainActivity:onCreate", buildArguments());
        super.onCreate(savedInstanceState);
        Tracer.methodOut();
        Tracer.disableStartup();
        hideSystemStatusBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Every intent delivered to an existing instance carries the /index route extra.
        intent.putExtra("route", "/index");
        super.onNewIntent(intent);
    }

    @NonNull
    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // The engine comes from the manager rather than being created here; because
        // shouldDestroyEngineWithHost returns false, it survives this activity.
        return RlFlutterEngineManager.getInstance().getFlutterEngine();
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // Plugin registration and setupDartRuntime are both skipped when isLoadShimPlugin returns
        // true for this engine.
        if (!RlFlutterEngineManager.getInstance().isLoadShimPlugin(flutterEngine)) {
            super.configureFlutterEngine(flutterEngine);
            RlFlutterEngineManager.getInstance().setupDartRuntime(flutterEngine);
        }
    }


    @Override
    public PlatformPlugin providePlatformPlugin(Activity activity, @NonNull FlutterEngine flutterEngine) {
        // On a cache hit, the existing plugin is pointed at the new activity and at this engine's
        // platform channel. On a miss, super builds one and it is stored for the next instance.
        PlatformPlugin platformPlugin = RlPlatformPluginCache.getInstance().get();
        if (platformPlugin != null) {
            RlPlatformPluginCache.getInstance().updateActivity(platformPlugin, activity);
            RlPlatformPluginCache.getInstance().updatePlatformChannel(platformPlugin, flutterEngine.getPlatformChannel());
        } else {
            platformPlugin = super.providePlatformPlugin(activity, flutterEngine);
            RlPlatformPluginCache.getInstance().put(platformPlugin);
        }
        return platformPlugin;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IKLog.i(TAG, String.format(Locale.getDefault(),
                "onConfigurationChanged: old orientation = %d, new orientation = %d",
                newConfig.orientation, Configuration.ORIENTATION_PORTRAIT), new Object[0]);
        // Portrait is requested again after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();
        // Deferred until the first Flutter frame, so the window background stays visible until
        // then.
        updateWindowAttributes();
    }

    private void updateWindowAttributes() {
        // clear this window background
        Window window = getWindow();
        // A null background removes the drawable painted under the Flutter view.
        window.setBackgroundDrawable(null);

        View decorView = window.getDecorView();
        decorView.setKeepScreenOn(true);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Removes the fullscreen flag so the status bar can show; the addFlags call below restores
        // the bar-background flag that hideSystemStatusBar cleared in onCreate.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * 隐藏系统状态栏
     */
    private void hideSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * 用实际的权限状态修正传入的 grantResults，再交给父类处理。
     *
     * @param requestCode  The request code passed in requestPermissions
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     * @see androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IKLog.i(TAG, String.format("onRequestPermissionsResult : permissions = %s, grantResults = %s", Arrays.toString(permissions), Arrays.toString(grantResults)));
        // checkSelfPermission exists only from API 23, so on older versions the results pass
        // through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean error = false;
            // Both arrays are read by the same index, so grantResults needs at least as many
            // entries as permissions.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int actualGrantResult = checkSelfPermission(permission);
                // Example: grantResults[i] is PERMISSION_GRANTED (0) but checkSelfPermission
                // returns PERMISSION_DENIED (-1); the entry is overwritten with -1, logged, and
                // error is set.
                if (actualGrantResult != grantResults[i]) {
                    IKLog.e(TAG, String.format(Locale.getDefault(), "onRequestPermissionsResult: permission = %s, expect result = %d, actual result =%d",
                            permission, grantResults[i], actualGrantResult));
                    error = true;
                    grantResults[i] = actualGrantResult;
                }
            }
            // One toast per callback, however many entries were corrected.
            if (error) {
                Toast.makeText(this, "权限申请异常", Toast.LENGTH_SHORT).show();
            }
        }
        // Super receives the corrected array.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        // Keep engine alive
        return false;
    }

    private Map<String, Object> buildArguments() {
        // Read before updateFirstStartup runs, so this launch still reports its own first-startup
        // state; moving the update earlier would change the traced value.
        boolean isFirstStartup = RlPrivacyUtils.isFirstStartup();
        Map<String, Object> args = new HashMap<>();
        args.put("first_startup", isFirstStartup);
        args.put("hot_start", Tracer.TracerStatus.isHotStart());
        args.put("main_show_count", Tracer.TracerStatus.getMainShowCount());
        if (isFirstStartup) {
            RlPrivacyUtils.updateFirstStartup();
        }
        return args;
    }
}
