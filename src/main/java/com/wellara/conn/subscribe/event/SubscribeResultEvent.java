/*
 * Reports a finished subscribe or unsubscribe request with its action, success flag, result code
 * and elapsed time. HttpBackup stops retrying when it sees a successful subscribe result for its
 * ID.
 */
package com.wellara.conn.subscribe.event;

import com.wellara.conn.core.uint.UInt16;

public class SubscribeResultEvent extends SubscribeBaseEvent{
    public final UInt16 action;
    public final boolean success;
    public final UInt16 resCode;
    public final long cost;

    public SubscribeResultEvent(UInt16 action, boolean success,
                                UInt16 resCode, long cost, String subscribeID) {
        super(subscribeID);
        this.action = action;
        this.success = success;
        this.resCode = resCode;
        this.cost = cost;
    }
}
