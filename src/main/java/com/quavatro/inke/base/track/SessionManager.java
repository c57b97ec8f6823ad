package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.tracker.utils.ActivityHelper;

/**
 * The old tracker's view of the session: the same id as the new tracker's SessionManager.
 */
class SessionManager {

    private SessionManager() {
    }

    static String getSessionId() {
        return com.quavatro.cyvozo.tracker.utils.SessionManager.getSessionId();
    }

    /**
     * True while the app is in the foreground.
     */
    static boolean isUIShowing() {
        return !ActivityHelper.getInstance().isBackground();
    }
}
