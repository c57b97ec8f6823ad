/*
 * Carries one HTTP backup round's outcome: success flag, decoded message count, error text, and
 * elapsed milliseconds.
 */
package com.wellara.conn.subscribe.event;

public class HttpBackMsgCountEvent {
    public boolean success;
    public int msgCount;
    public String errorMsg;
    public long cost;

    public HttpBackMsgCountEvent(boolean success, int msgCount, String errorMsg, long cost) {
        this.success = success;
        this.msgCount = msgCount;
        this.errorMsg = errorMsg;
        this.cost = cost;
    }
}
