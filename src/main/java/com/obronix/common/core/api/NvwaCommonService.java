/*
 * Declares the common service's contract: initialise from an NvwaConfigBuilder, add or remove
 * connection-state observers, set and start config refresh, and record a user's login and logout.
 */
package com.obronix.common.core.api;

import android.app.Application;

import com.wellara.conn.core.ConnStateObserver;

public interface NvwaCommonService {

    void init(Application application, NvwaConfigBuilder configBuilder);

    void registerConnStateObserver(ConnStateObserver connStateObserver);

    void unRegisterConnStateObserver(ConnStateObserver connStateObserver);

    void setConnRefreshConfigData(Application application, NvwaConfigBuilder configBuilder);

    void startRefreshConfig();

    //用户登录信息
    void onLogin(long uid, String session);
    //用户退出登录
    void logout();

}
