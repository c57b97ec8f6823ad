/*
 * Completion contract for a sent message: onSuccess gets the matched JSON reply, and onFail gets
 * one of the negative codes below with an optional cause.
 */
package com.wellara.conn.extend.send;

import org.json.JSONObject;

public interface Callback {

    // onFail errorCode
    int CODE_FAIL_NO_CONNECTION = -1; // 无链接
    int CODE_FAIL_INTERNAL_ERROR = -2; // 内部错误, 比如 channel.writeAndFlush 返回 failed future
    int CODE_FAIL_TIMEOUT = -3; // 超时未收到响应

    void onSuccess(JSONObject response);

    void onFail(int errorCode, Throwable cause);

    /**
     * No-op default, so senders can always call the callback without null checks.
     */
    Callback empty = new Callback() {
        @Override
        public void onSuccess(JSONObject response) {

        }

        @Override
        public void onFail(int errorCode, Throwable cause) {
        }
    };

}
