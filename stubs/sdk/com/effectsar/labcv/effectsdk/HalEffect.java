// Stand-in for the effect SDK's byte-buffer (HAL) engine (the beauty/effect SDK is not rebuilt).
// init runs the licence check, which always refuses (see LicenseCheck); until then every call
// fails and buffers are left as they are.
package com.effectsar.labcv.effectsdk;

public class HalEffect {
    private boolean initialized;

    public int init(String modelDir, String licensePath, boolean loadModule, int maxFaces, int flags) {
        int result = LicenseCheck.check(licensePath);
        initialized = result == EffectsSDKEffectConstants.RESULT_OK;
        return result;
    }

    private int state() {
        return initialized ? EffectsSDKEffectConstants.RESULT_OK : EffectsSDKEffectConstants.RESULT_NOT_INITIALIZED;
    }

    public boolean processBuffer(byte[] src, byte[] dst, int width, int height, int halFormat, int pixelFormat, int cameraFacing) {
        return initialized;
    }

    public void release() {
        initialized = false;
    }

    public boolean setFilter(String path) {
        return initialized;
    }

    public int appendComposerNodes(String[] nodes) {
        return state();
    }

    public int removeComposerNodes(String[] nodes) {
        return state();
    }

    public int setComposerNodesWithTags(String[] nodes, String[] tags) {
        return state();
    }

    public boolean setSticker(String path) {
        return initialized;
    }

    public boolean updateIntensity(int type, float intensity) {
        return initialized;
    }
}
