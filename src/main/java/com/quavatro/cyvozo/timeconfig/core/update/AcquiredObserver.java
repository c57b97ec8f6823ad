/*
 * Single-method callback that receives an acquired TimeConfig.
 */
package com.quavatro.cyvozo.timeconfig.core.update;

import com.quavatro.cyvozo.timeconfig.core.model.TimeConfig;

public interface AcquiredObserver {

    void onAcquiredTimeConfig(TimeConfig config);

}
