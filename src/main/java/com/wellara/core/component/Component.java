package com.wellara.core.component;

import android.app.Application;
import android.content.Context;

/**
 * A part of the app that the component installer sets up with the application and tells of the
 * app's first activity and of foreground and background. Each step does nothing unless the part
 * needs it.
 */
public interface Component {

    default void attachBaseContext(Context base) {
    }

    default void beforeAppCreate(Application app) {
    }

    default void afterAppCreate(Application app) {
    }

    default void onFirstActivityCreate() {
    }

    default void onAppForeground() {
    }

    default void onAppBackground() {
    }

    default short getPriority() {
        return 0;
    }

    default void onEvent(String event, Object... args) {
    }
}
