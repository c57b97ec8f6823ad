// Stand-in for the effect SDK's texture render engine (the beauty/effect SDK is not rebuilt). init
// runs the licence check, which always refuses (see LicenseCheck), so every later call reports
// that the engine is not initialised.
package com.effectsar.labcv.effectsdk;

import android.content.Context;

public class RenderManager {
    private EffectsSDKEffectConstants.LogLevel logLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEFAULT;
    private LogCallBack logCallBack;
    private boolean initialized;

    public static String formatErrorCode(int code) {
        switch (code) {
            case EffectsSDKEffectConstants.RESULT_NOT_INITIALIZED:
                return "effect engine not initialised";
            case EffectsSDKEffectConstants.RESULT_LICENSE_MISSING:
                return "licence file not found";
            case EffectsSDKEffectConstants.RESULT_LICENSE_UNCHECKED:
                return "licence not valid for this app";
            default:
                return null;
        }
    }

    public void setLogLevel(EffectsSDKEffectConstants.LogLevel level) {
        logLevel = level;
    }

    public void registerLogCallback(LogCallBack callBack) {
        logCallBack = callBack;
    }

    public int init(Context context, String modelDir, String licensePath, boolean usePipeline) {
        int result = LicenseCheck.check(licensePath);
        initialized = result == EffectsSDKEffectConstants.RESULT_OK;
        if (logCallBack != null && logLevel != EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_NONE) {
            logCallBack.callback(logLevel.ordinal(), "init " + result + ": " + formatErrorCode(result));
        }
        return result;
    }

    private int state() {
        return initialized ? EffectsSDKEffectConstants.RESULT_OK : EffectsSDKEffectConstants.RESULT_NOT_INITIALIZED;
    }

    public int processTexture(int srcTexture, int dstTexture, int width, int height,
                              EffectsSDKEffectConstants.Rotation rotation, long timeStampNanos) {
        return state();
    }

    public boolean setFilter(String path) {
        return initialized;
    }

    public boolean setSticker(String path) {
        return initialized;
    }

    public int setComposerNodes(String[] nodes) {
        return state();
    }

    public int appendComposerNodes(String[] nodes) {
        return state();
    }

    public int updateComposerNodes(String node, String key, float value) {
        return state();
    }

    public boolean updateIntensity(int type, float intensity) {
        return initialized;
    }

    public void setCameraPosition(boolean front) {
    }

    public void release() {
        initialized = false;
    }
}
