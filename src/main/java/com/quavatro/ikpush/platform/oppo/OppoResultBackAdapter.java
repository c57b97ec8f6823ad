/*
 * Forwarding wrapper for the HeyTap push result callback: five of its callbacks pass through to an
 * optional wrapped callback, so a subclass can override one method, call super and keep the
 * wrapped behaviour.
 */
package com.quavatro.ikpush.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OppoResultBackAdapter implements ICallBackResultService {

    /**
     * Null when built with the no-argument constructor; then every callback does nothing.
     */
    private ICallBackResultService mBase;

    public OppoResultBackAdapter() {
    }

    public OppoResultBackAdapter(ICallBackResultService base) {
        this.mBase = base;
    }

    @Override
    public void onRegister(int responseCode, String registerID) {
        if (mBase != null) {
            mBase.onRegister(responseCode, registerID);
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        if (mBase != null) {
            mBase.onUnRegister(responseCode);
        }
    }

    @Override
    public void onSetPushTime(int responseCode, String s) {
        if (mBase != null) {
            mBase.onSetPushTime(responseCode, s);
        }
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        if (mBase != null) {
            mBase.onGetPushStatus(responseCode, status);
        }
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        if (mBase != null) {
            mBase.onGetNotificationStatus(responseCode, status);
        }
    }

    /**
     * Not forwarded to mBase, unlike the other callbacks.
     */
    @Override
    public void onError(int errorCode, String s) {

    }

}
