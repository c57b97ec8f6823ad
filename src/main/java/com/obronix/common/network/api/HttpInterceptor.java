/*
 * Hooks that RspNvwaDefault calls with parsed jump data and with each parsed error code.
 */
package com.obronix.common.network.api;

public interface HttpInterceptor {
    void excuteGlobalDialog(JumpEntity jumpEntity);

    void excute(int errorCode, String errorMessage);
}
