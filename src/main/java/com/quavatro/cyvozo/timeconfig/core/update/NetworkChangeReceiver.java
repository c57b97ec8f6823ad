/*
 * BroadcastReceiver that calls each registered listener, in the order added, for every intent it
 * gets, without reading the intent.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of each connectivity broadcast it receives.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    /**
     * Copy-on-write, so onReceive can iterate while listeners are added from other threads.
     * addIfAbsent keeps each listener once, and null is ignored.
     */
    private final CopyOnWriteArrayList<NetworkChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public void addNetworkChangeListener(NetworkChangeListener listener) {
        if (listener != null) mListeners.addIfAbsent(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (NetworkChangeListener listener : mListeners) {
            listener.onNetworkChanged();
        }
    }
}
