// Stand-in for the vendor lifecycle utility (not served by any registry): tells foreground from
// background by counting the application's started activities.
package com.inf.utils.iklifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public class IKLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

    private static final IKLifecycleMonitor INSTANCE = new IKLifecycleMonitor();

    private final CopyOnWriteArrayList<ForeBackgroundListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int startedCount;

    public static IKLifecycleMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (application == null && app != null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public synchronized boolean isBackground() {
        return startedCount <= 0;
    }

    public void registerForeBackgroundListener(ForeBackgroundListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterForeBackgroundListener(ForeBackgroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            if (startedCount++ != 0) {
                return;
            }
        }
        for (ForeBackgroundListener listener : listeners) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            if (startedCount <= 0 || --startedCount != 0) {
                return;
            }
        }
        for (ForeBackgroundListener listener : listeners) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
