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

    /**
     * This is a plain ArrayList with no synchronization. Duplicate registrations are kept and get
     * notified twice.
     */
    private ArrayList<LoginStateListener> loginStateListeners = new ArrayList<>();

    public static LoginStateObserverManager getInstance() {
        return singleton.get();
    }

    public void addLoginStateListener(LoginStateListener listener) {
        loginStateListeners.add(listener);
    }

    public void removeStateListener(LoginStateListener listener) {
        // remove(Object) drops only the first equal entry.
        if (loginStateListeners.contains(listener)) {
            loginStateListeners.remove(listener);
        }
    }

    public void clear() {
        loginStateListeners.clear();
    }

    public void notifyAllLoginOut() {
        if (loginStateListeners.size() > 0) {
            // The size is read again on each pass, so a listener added during notification is also
            // called. A listener that removes itself can cause the next one to be skipped.
            for (int i = 0; i < loginStateListeners.size(); ++i) {
                loginStateListeners.get(i).onLoginOut();
            }
        }
    }
}
