// Stand-in for the effect SDK's log callback (the beauty/effect SDK is not rebuilt).
package com.effectsar.labcv.effectsdk;

public interface LogCallBack {
    void callback(int level, String msg);
}
