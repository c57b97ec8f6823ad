/*
 * Holds the latest TimeConfig in a volatile field, so every thread sees the newest stored
 * reference; null until the first update.
 */
package com.quavatro.cyvozo.timeconfig.core.content;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

public class AHTimeConfigContent {

    private volatile TimeConfig mCache;

    public AHTimeConfigContent() {
    }

    public TimeConfig get() {
        return mCache;
    }

    public void update(TimeConfig timeConfig) {
        mCache = timeConfig;
    }

}
