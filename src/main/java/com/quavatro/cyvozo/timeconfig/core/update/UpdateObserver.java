/*
 * Listener the manager notifies after each refresh success or failure that was not cancelled.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

public interface UpdateObserver {

    void onTimeConfigUpdatedSuccess(TimeConfig config);

    void onTimeConfigUpdatedFailed(int code, String msg, Throwable e);

}
