package com.obronix.common.newconnection.api;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * Observes the message center and hands each ConnMessage on as its event and data.
 */
public abstract class BaseMsgObserver implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        ConnMessage message = (ConnMessage) arg;
        onMessage(message.event, message.data);
    }

    public abstract void onMessage(String event, JSONObject json);
}
