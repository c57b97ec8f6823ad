/*
 * Process-wide holder for the current ConnectionInterface, reached through a replaceable Singleton
 * whose create builds the instance.
 */
package com.obronix.common.newconnection.api;

import com.obronix.common.baselibcomponent.util.Singleton;

public class ConnImplManager {

    private static Singleton<ConnImplManager> singleton = new Singleton<ConnImplManager>() {
        @Override
        protected ConnImplManager create() {
            return new ConnImplManager();
        }
    };
    /**
     * Null until some caller sets it, such as the AbsConnMsgCenterManager constructor.
     */
    ConnectionInterface connectionInterface = null;

    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    public static Singleton<ConnImplManager> getSingleton() {
        return singleton;
    }

    /**
     * Swapping the holder changes what getInstance returns from then on.
     */
    public static void setSingleton(Singleton<ConnImplManager> singleton) {
        ConnImplManager.singleton = singleton;
    }

    public static ConnImplManager getInstance() {
        return singleton.get();
    }

}
