// Stand-in for the Heytap (OPPO) push SDK's ICallBackResultService (com.heytap.msp.push.callback),
// which no public registry serves: the push service answers the app's requests through it.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String s);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int errorCode, String s);
}
