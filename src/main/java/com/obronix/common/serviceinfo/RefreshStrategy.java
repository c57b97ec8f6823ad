/*
 * Decides when service info is refreshed: periodically from app start, and once more on each login
 * and logout. Every path calls ServiceInfoManager.refresh.
 */
package com.obronix.common.serviceinfo;

import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class RefreshStrategy {

    private final ServiceInfoManager serviceInfoManager;

    public RefreshStrategy(ServiceInfoManager serviceInfoManager) {
        this.serviceInfoManager = serviceInfoManager;
    }

    public void initOnAppStart() {
        // The first run has no delay, then it repeats every 10 minutes on the computation
        // scheduler.
        RxExecutors.Computation.schedulePeriodically((Action0) serviceInfoManager::refresh, 0, 10, TimeUnit.MINUTES);
    }

    void onLogin() {
        serviceInfoManager.refresh();
    }

    void onLogout() {
        serviceInfoManager.refresh();
    }
}
