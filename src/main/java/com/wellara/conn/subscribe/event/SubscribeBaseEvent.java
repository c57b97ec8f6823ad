/*
 * Base for subscribe events, holding the ID listeners match against.
 */
package com.wellara.conn.subscribe.event;

public class SubscribeBaseEvent {
    public String subscribeID;

    public SubscribeBaseEvent(String subscribeID) {
        this.subscribeID = subscribeID;
    }
}
