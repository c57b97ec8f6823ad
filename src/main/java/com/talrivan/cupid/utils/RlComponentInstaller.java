/*
 * Process-wide singleton that creates components listed in a JSON asset, runs their startup
 * callbacks and relays app lifecycle events to them. The asset is a JSON array of objects whose
 * "clazz" string names a Component class with an accessible no-arg constructor. After a list
 * installs, an ActivityLifecycleCallbacks registered on the Application fires
 * onFirstActivityCreate once and fires onAppForeground and onAppBackground when the
 * started-activity count crosses zero. mComponents keeps growing across install calls, and each
 * successful install registers one more callback.
 */
package com.talrivan.cupid.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.wellara.core.component.Component;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RlComponentInstaller {
    private final static String TAG = "IKComponentInstaller";
    /**
     * Every component installed so far, in install order; the lifecycle callbacks walk this list.
     */
    private List<Component> mComponents = new ArrayList<>();
    /**
     * Instance state shared by every registered callback, so onFirstActivityCreate is delivered on
     * the first created activity only.
     */
    private boolean firstActivityCreate = false;
    /**
     * Count of activities started but not yet stopped; zero or less means the app is in the
     * background.
     */
    private int mForegroundCount = 0;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * guarantees only one is ever built, even across threads.
     */
    private static class SingletonHolder {
        private static final RlComponentInstaller sIKComponentInstaller = new RlComponentInstaller();
    }

    public static RlComponentInstaller getInstance() {
        return SingletonHolder.sIKComponentInstaller;
    }

    private RlComponentInstaller() {

    }

    public void install(Context context, String componentConfigFile) {
        IKLog.i(TAG, "install: ");
        // try-with-resources closes the asset stream even when reading or parsing throws.
        try (InputStream is = context.getAssets().open(componentConfigFile)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, which JSON tolerates because newlines are
                // only whitespace between tokens.
                stringBuilder.append(line);
            }
            JSONArray jsonArray = new JSONArray(stringBuilder.toString());
            List<Component> components = new ArrayList<>();

            // All classes are created before any is installed, so one bad entry (no "clazz",
            // unknown class, no usable no-arg constructor) stops the whole file and installs
            // nothing. A class that is not a Component throws ClassCastException, which the catch
            // below does not list.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String clazz = jsonObject.getString("clazz");
                Component component = (Component) Class.forName(clazz).newInstance();
                components.add(component);
            }
            install(context, components);
        } catch (IOException | ClassNotFoundException | IllegalAccessException | InstantiationException | JSONException e) {
            IKLog.e(TAG, "install: exception,", Log.getStackTraceString(e));
        }
    }

    /**
     * Each component gets attachBaseContext, beforeAppCreate and then afterAppCreate, one after
     * another, before the next component starts.
     */
    public void install(Context context, List<Component> components) {
        // A null or empty list returns before any lifecycle callback is registered.
        if (components == null || components.isEmpty()) {
            Log.e(TAG, "install fail: components is null or empty");
            return;
        }
        IKLog.i(TAG, "install: start install component");

        // The application context must be an Application, or this cast throws.
        Application application = (Application) context.getApplicationContext();
        for (Component component : components) {
            component.attachBaseContext(application);
            component.beforeAppCreate(application);
            component.afterAppCreate(application);
            mComponents.add(component);
        }
        // Each call registers a new callback, and every callback iterates the whole shared
        // mComponents list.
        addMonitor(application);
    }

    private void addMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                IKLog.i(TAG, "onActivityCreated: ");
                if (!firstActivityCreate) {
                    firstActivityCreate = true;
                    for (Component component : mComponents) {
                        component.onFirstActivityCreate();
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                IKLog.i(TAG, "onActivityStarted: ");
                // Example: opening A then B takes the count 0→1 (foreground fires) and then 1→2
                // (nothing). Moving between activities keeps the count above zero, because the new
                // one starts before the old one stops.
                if (mForegroundCount <= 0) {
                    for (Component component : mComponents) {
                        component.onAppForeground();
                    }
                }
                mForegroundCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                IKLog.i(TAG, "onActivityResumed: ");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                IKLog.i(TAG, "onActivityPaused: ");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                IKLog.i(TAG, "onActivityStopped: ");
                // Decrementing before the test means only the stop that brings the count to zero
                // fires background: stopping B then A gives 1, then 0.
                mForegroundCount--;
                if (mForegroundCount <= 0) {
                    for (Component component : mComponents) {
                        component.onAppBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                IKLog.i(TAG, "onActivitySaveInstanceState: ");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                IKLog.i(TAG, "onActivityDestroyed: ");
            }
        });
    }
}
