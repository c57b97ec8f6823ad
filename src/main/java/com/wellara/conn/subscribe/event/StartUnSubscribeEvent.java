/*
 * Marks the start of an unsubscribe for a subscribe ID.
 */
package com.wellara.conn.subscribe.event;

public class StartUnSubscribeEvent extends SubscribeBaseEvent {
    public StartUnSubscribeEvent(String subscribeID) {
        super(subscribeID);
    }
}
