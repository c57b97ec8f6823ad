package com.obronix.common.newconnection.api;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

/**
 * Where message listeners register for the connection's messages.
 */
public interface ConnectionInterface {
    void registerConnection(ConnMsgListener listener);
}
