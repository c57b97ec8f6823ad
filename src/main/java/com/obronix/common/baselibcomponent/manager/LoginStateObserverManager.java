/*
 * Keeps one shared list of login-state listeners, reached through getInstance(). When
 * notifyAllLoginOut runs, every registered listener is told about the logout, in the order the
 * listeners were added.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.util.Singleton;

import java.util.ArrayList;

/**
 * 登录状态的观察者
 */
public class LoginStateObserverManager {

    private static Singleton<LoginStateObserverManager> singleton =
            new Singleton<LoginStateObserverManager>() {

                @Override
                protected LoginStateObserverManager create() {
                    return new LoginStateObserverManager();
                }
            };

    private ArrayList<LoginStateListener> loginStateListeners = new ArrayList<>();

    public static LoginStateObserverManager getInstance() {
        return singleton.get();
    }

    public void addLoginStateListener(LoginStateListener listener) {
        // Duplicates are kept, so a listener added twice is called twice on each logout.
        loginStateListeners.add(listener);
    }

    public void removeStateListener(LoginStateListener listener) {
        if (loginStateListeners.contains(listener)) {
            // ArrayList.remove(Object) drops only the first matching entry, so one remove call
            // undoes one add.
            loginStateListeners.remove(listener);
        }
    }

    public void clear() {
        loginStateListeners.clear();
    }

    public void notifyAllLoginOut() {
        if (loginStateListeners.size() > 0) {
            // A copy of the list is walked, so listeners added or removed during notification do
            // not change which listeners are called in this pass.
            for (LoginStateListener listener : new ArrayList<>(loginStateListeners)) {
                listener.onLoginOut();
            }
        }
    }
}
