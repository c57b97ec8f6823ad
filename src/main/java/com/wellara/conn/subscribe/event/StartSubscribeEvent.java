/*
 * Marks the start of a subscribe for a subscribe ID.
 */
package com.wellara.conn.subscribe.event;

public class StartSubscribeEvent extends SubscribeBaseEvent {
    public StartSubscribeEvent(String subscribeID) {
        super(subscribeID);
    }
}
