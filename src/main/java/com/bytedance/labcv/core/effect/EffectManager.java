package com.bytedance.labcv.core.effect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.labcv.core.license.EffectLicenseProvider;
import com.bytedance.labcv.core.util.LogUtils;
import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;
import com.effectsar.labcv.effectsdk.RenderManager;

/**
 * The GL-texture twin of HALEffectManager: wraps the SDK's RenderManager and remembers the chosen
 * filter, sticker and composer nodes, so they can be set before init and are applied once the
 * engine is initialised. init makes the SDK check the licence.
 */
public class EffectManager {
    /** Whether the SDK renders in its pipeline mode; read when init runs. */
    public static boolean USE_PIPELINE = true;

    protected Context mContext;
    protected RenderManager mRenderManager;
    private OnEffectListener mOnEffectListener;
    private final EffectResourceProvider mResourceProvider;
    private final EffectLicenseProvider mLicenseProvider;

    private String mFilterResource = "";
    private String mStickerResource = "";
    private String[] mComposeNodes = new String[0];
    private boolean mEffectInitialized = false;

    public interface OnEffectListener {
        void onEffectInitialized();
    }

    public EffectManager(Context context, EffectResourceProvider resourceProvider, EffectLicenseProvider licenseProvider) {
        mContext = context;
        mResourceProvider = resourceProvider;
        mLicenseProvider = licenseProvider;
        mRenderManager = new RenderManager();
    }

    /**
     * Returns the SDK's init code; only 0 marks the engine initialised, and then the saved filter,
     * sticker and nodes are applied. Codes other than 0, 1 and -11 are broadcast as errors.
     */
    public int init() {
        int ret = mRenderManager.init(mContext, mResourceProvider.getModelPath(), mLicenseProvider.getLicensePath(), USE_PIPELINE);
        if (!checkResult("mRenderManager.init", ret)) {
            return ret;
        }
        mEffectInitialized = ret == 0;
        if (mEffectInitialized) {
            mRenderManager.setFilter(mFilterResource);
            mRenderManager.setSticker(mStickerResource);
            mRenderManager.setComposerNodes(mComposeNodes);
        }
        return ret;
    }

    public RenderManager getRenderManager() {
        return mRenderManager;
    }

    public void setOnEffectListener(OnEffectListener listener) {
        mOnEffectListener = listener;
    }

    public OnEffectListener getOnEffectListener() {
        return mOnEffectListener;
    }

    /** An empty name clears the filter; any other is resolved in the filter dir. */
    public boolean setFilter(String fileName) {
        mFilterResource = TextUtils.isEmpty(fileName) ? "" : mResourceProvider.getFilterPath(fileName);
        return !mEffectInitialized || mRenderManager.setFilter(mFilterResource);
    }

    /** An empty name clears the sticker; any other is resolved in the sticker dir. */
    public boolean setSticker(String fileName) {
        return setStickerAbs(TextUtils.isEmpty(fileName) ? "" : mResourceProvider.getStickerPath(fileName));
    }

    public boolean setStickerAbs(String path) {
        mStickerResource = path;
        return !mEffectInitialized || mRenderManager.setSticker(path);
    }

    public boolean setComposeNodes(String[] nodes) {
        mComposeNodes = composePaths(nodes);
        return !mEffectInitialized || mRenderManager.setComposerNodes(mComposeNodes) == 0;
    }

    public boolean appendComposeNodes(String[] nodes) {
        String[] paths = composePaths(nodes);
        String[] all = new String[mComposeNodes.length + paths.length];
        System.arraycopy(mComposeNodes, 0, all, 0, mComposeNodes.length);
        System.arraycopy(paths, 0, all, mComposeNodes.length, paths.length);
        mComposeNodes = all;
        return !mEffectInitialized || mRenderManager.appendComposerNodes(paths) == 0;
    }

    public boolean updateComposerNodeIntensity(String node, String key, float intensity) {
        return mEffectInitialized && mRenderManager.updateComposerNodes(mResourceProvider.getComposePath() + node, key, intensity) == 0;
    }

    public boolean updateFilterIntensity(float intensity) {
        return mEffectInitialized && mRenderManager.updateIntensity(EffectsSDKEffectConstants.IntensityType.Filter.getId(), intensity);
    }

    public void setCameraPosition(boolean isFront) {
        mRenderManager.setCameraPosition(isFront);
    }

    /** Renders srcTexture with the effects into dstTexture; false until init succeeded. */
    public boolean process(int srcTexture, int dstTexture, int width, int height,
                           EffectsSDKEffectConstants.Rotation rotation, long timestampNanos) {
        if (!mEffectInitialized) {
            return false;
        }
        return mRenderManager.processTexture(srcTexture, dstTexture, width, height, rotation, timestampNanos) == 0;
    }

    public void destroy() {
        LogUtils.d("destroyEffectSDK");
        mRenderManager.release();
        mEffectInitialized = false;
    }

    private String[] composePaths(String[] nodes) {
        String dir = mResourceProvider.getComposePath();
        String[] paths = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            paths[i] = dir + nodes[i];
        }
        return paths;
    }

    /** Same rule as HALEffectManager: 0, 1 and -11 pass; others are logged and broadcast. */
    protected boolean checkResult(String preMsg, int result) {
        if (0 != result && -11 != result && 1 != result) {
            String msg = preMsg + " error: " + result;
            LogUtils.e(msg);
            String errorMsg = RenderManager.formatErrorCode(result);
            Intent intent = new Intent("com.bytedance.labcv.core.check_result:action");
            intent.putExtra("msg", errorMsg == null ? msg : errorMsg);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            return false;
        }
        return true;
    }
}
