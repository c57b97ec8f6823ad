package com.obronix.common.newconnection.api.listener;

import com.obronix.common.newconnection.api.entity.MsgItemResEntity;

/**
 * Receives each item of a long-connection message with the message's event.
 */
public interface ConnMsgListener {
    void onHandleMessage(String event, MsgItemResEntity msg);
}
