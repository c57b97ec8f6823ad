/*
 * Describes one outgoing command: its code, JSON body, reply callback, timeout and retry settings,
 * created through MsgBuilder. All fields are final except callback, which is volatile because
 * SendEx replaces it with a wrapper when retrying. The builder supplies defaults: no retry, 3
 * retries, a 1-second interval, a 3-second timeout, a generated id and the no-op callback.
 */
package com.wellara.conn.extend.send;

import com.wellara.conn.core.uint.UInt16;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class Msg {
    public final UInt16 cmd;
    public final JSONObject data;
    public volatile Callback callback;
    public final String id;
    /**
     * Zero or less disables the reply timer on a plain send; retrying sends require a positive
     * value.
     */
    public final int timeoutInSec;
    // retry
    public final boolean needRetry;
    /**
     * Extra attempts after the first; with 3, a message can be written up to 4 times.
     */
    public final int maxRetryTimes;
    public final int minRetryIntervalInSec;


    Msg(UInt16 cmd, JSONObject data, Callback callback,
        String id, int timeoutInSec,
        boolean needRetry, int maxRetryTimes, int minRetryIntervalInSec) {
        this.data = data;
        this.cmd = cmd;
        this.callback = callback;
        this.id = id;
        this.timeoutInSec = timeoutInSec;
        this.needRetry = needRetry;
        this.maxRetryTimes = maxRetryTimes;
        this.minRetryIntervalInSec = minRetryIntervalInSec;
    }

    public static MsgBuilder newMsg(UInt16 cmd, JSONObject data) {
        return new MsgBuilder(cmd, data);
    }

    public static class MsgBuilder {
        /**
         * Static, so ids from all builders in the process share one sequence until the counter
         * wraps.
         */
        private static final AtomicInteger idGenerator = new AtomicInteger(0);

        private final UInt16 cmd;
        private final JSONObject data;

        private boolean needRetry = false;
        private int maxRetryTimes = 3;
        private int minRetryIntervalInSec = 1;
        private int timeoutInSec = 3;
        /**
         * An id is drawn even when setId replaces it later, so gaps in the sequence are normal;
         * the first builder gets conn-msg-0.
         */
        private String id = genId();
        private Callback callback = Callback.empty;

        MsgBuilder(UInt16 cmd, JSONObject data) {
            this.cmd = cmd;
            this.data = data;
        }

        private String genId() {
            return "conn-msg-" + idGenerator.getAndIncrement();
        }

        public MsgBuilder setNeedRetry(boolean needRetry) {
            this.needRetry = needRetry;
            return this;
        }

        public MsgBuilder setMaxRetryTimes(int maxRetryTimes) {
            this.maxRetryTimes = maxRetryTimes;
            return this;
        }

        public MsgBuilder setMinRetryIntervalInSec(int minRetryIntervalInSec) {
            this.minRetryIntervalInSec = minRetryIntervalInSec;
            return this;
        }

        public MsgBuilder setTimeoutInSec(int timeoutInSec) {
            this.timeoutInSec = timeoutInSec;
            return this;
        }

        /**
         * A null or empty id makes SendEx send without reply matching, so onSuccess is never
         * called.
         */
        public MsgBuilder setId(String id) {
            this.id = id;

            return this;
        }

        public MsgBuilder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Msg build() {
            return new Msg(cmd, data, callback, id, timeoutInSec,
                    needRetry, maxRetryTimes, minRetryIntervalInSec);
        }
    }

}
