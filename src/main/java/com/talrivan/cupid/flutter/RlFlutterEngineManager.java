/*
 * Keeps one process-wide manager that creates a FlutterEngine, stores it in FlutterEngineCache
 * under ENGINE_ID and registers plugins on it. setupFlutterEngine builds the engine, then blocks
 * in loadFlutterPlugin for up to ten seconds while a pool thread adds the plugins and signals back
 * through a lock and condition. setupDartRuntime starts the default Dart entrypoint once, and
 * getFlutterEngine reads the engine back from the cache.
 */
package com.talrivan.cupid.flutter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talrivan.cupid.push.PushLinkPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.plugins.RlCommonBridgePlugin;
import io.flutter.plugins.RlCommonPlugin;
import io.flutter.plugins.RlDevicePlugin;
import io.flutter.plugins.RlHostLifeCyclePlugin;
import io.flutter.plugins.RlHuaweiMarketChannelPlugin;
import io.flutter.plugins.RlHumeFlutterPlugin;
import io.flutter.plugins.RlNotificationPlugin;
import io.flutter.plugins.RlTracePlugin;
import io.flutter.plugins.RlUserInfoPlugin;
import io.flutter.plugins.RlWebviewPlugin;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述：管理 FlutterEngine
 */
public class RlFlutterEngineManager {
    private static final String TAG = "FlutterEngineManager";
    /** flutter engine id */
    public static final String ENGINE_ID = "com.talrivan.cupid_engine";
    /**
     * Resolved by reflection in the static block below; it stays null when Class.forName throws,
     * which makes isLoadShimPlugin return false.
     */
    private static Class<? extends FlutterPlugin> ShimRegistrarAggregate;
    private ReentrantLock mReentrantLock = new ReentrantLock();
    private Condition mSetupCondition = mReentrantLock.newCondition();

    private RlFlutterEngineManager() {
    }

    static {
        try {
            ShimRegistrarAggregate = (Class<? extends FlutterPlugin>) Class.forName("io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry$ShimRegistrarAggregate");
        } catch (ClassNotFoundException e) {
            Log.i(TAG, Log.getStackTraceString(e));
        }
    }

    //使用内部类实现单例
    private static class Singleton {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation ensures a single instance across threads.
         */
        private static final RlFlutterEngineManager sFlutterEngineManager = new RlFlutterEngineManager();
    }

    public static RlFlutterEngineManager getInstance() {
        return Singleton.sFlutterEngineManager;
    }

    /**
     * 初始化FlutterEngine
     */
    public void setupFlutterEngine(Context context) {
        // Passes no extra Dart VM arguments, turns automatic plugin registration off so that
        // plugins come only from loadFlutterPlugin, and does not wait for restoration data.
        FlutterEngine engine = new FlutterEngine(context, null, false, false);
        // Cached before plugins load; a later call puts a new engine under the same id.
        FlutterEngineCache.getInstance().put(ENGINE_ID, engine);
        loadFlutterPlugin(engine);
    }

    public void setupDartRuntime(FlutterEngine flutterEngine) {
        // An engine already executing Dart is left alone, so repeated calls start the entrypoint
        // only once.
        if (flutterEngine.getDartExecutor().isExecutingDart()) {
            return;
        }
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
    }

    //使用独立线程加载 plugins
    private void loadFlutterPlugin(FlutterEngine flutterEngine) {
        // Plugins are added on a pool thread. The calling thread waits on mSetupCondition below
        // until this task signals or the wait times out. It takes the lock first, so the task can
        // signal only once the caller waits.
        mReentrantLock.lock();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

            // Only RlHostLifeCyclePlugin is checked, so the whole set is added on the first run
            // for an engine and skipped on later runs, while GeneratedPluginRegistrant below runs
            // either way.
            if (!flutterEngine.getPlugins().has(RlHostLifeCyclePlugin.class)) {
                flutterEngine.getPlugins().add(new RlHostLifeCyclePlugin());
                flutterEngine.getPlugins().add(new PushLinkPlugin());
                flutterEngine.getPlugins().add(new RlTracePlugin());
                flutterEngine.getPlugins().add(new RlHumeFlutterPlugin());
                flutterEngine.getPlugins().add(new RlWebviewPlugin());
                flutterEngine.getPlugins().add(new RlUserInfoPlugin());
                flutterEngine.getPlugins().add(new RlNotificationPlugin());
                flutterEngine.getPlugins().add(new RlCommonPlugin());
                flutterEngine.getPlugins().add(new RlHuaweiMarketChannelPlugin());
                flutterEngine.getPlugins().add(new RlDevicePlugin());
                flutterEngine.getPlugins().add(RlCommonBridgePlugin.getInstance());
            }
            GeneratedPluginRegistrant.registerWith(flutterEngine);

            try {
                mReentrantLock.lock();
                // Wakes the caller blocked in await; the task must hold the lock to call
                // signalAll.
                mSetupCondition.signalAll();
            } finally {
                mReentrantLock.unlock();
            }
        });

        // await releases the lock while waiting, which lets the task take it, and returns on a
        // signal or after ten seconds. Its timeout result is ignored, so on a slow load the caller
        // continues before all plugins are added.
        try {
            //等待flutter engine加载完
            mSetupCondition.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mReentrantLock.unlock();
        }
    }

    /**
     * 判断ShimRegistrarAggregate是否已加载
     */
    public boolean isLoadShimPlugin(FlutterEngine flutterEngine) {
        if (ShimRegistrarAggregate != null) {
            return flutterEngine.getPlugins().has(ShimRegistrarAggregate);
        }
        return false;
    }

    public FlutterEngine getFlutterEngine() {
        return FlutterEngineCache.getInstance().get(ENGINE_ID);
    }

}
