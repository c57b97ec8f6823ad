/*
 * Wraps a single HalEffect engine for filters, stickers and composer nodes, turning resource names
 * into full paths through EffectResourceProvider. Callers construct it, call init, then use the
 * setters. Filter and sticker choices are always cached, so any made before init are replayed once
 * init succeeds. Before init, composer node calls and the setters touch no engine and simply
 * return true. Non-zero engine results pass through checkResult, which logs them and sends a local
 * broadcast.
 */
package com.bytedance.labcv.core.effect;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.labcv.core.license.EffectLicenseProvider;
import com.bytedance.labcv.core.util.LogUtils;
import com.bytedance.labcv.core.util.timer_record.LogTimerRecord;
import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;
import com.effectsar.labcv.effectsdk.HalEffect;
import com.effectsar.labcv.effectsdk.RenderManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class HALEffectManager {
    public static boolean FLAG_HAL_DEMO = false;
    // 相应类管理器
    protected Context mContext;

    /**
     * Created in the constructor and reached through every engine call, including those that skip
     * the initialized check.
     */
    protected HalEffect mHalEffectManager;
    private OnEffectListener mOnEffectListener;

    //Effect资源
    private EffectResourceProvider mResourceProvider;
    private EffectLicenseProvider mLicenseProvider;


    //已设置的filter和sticker
    private String mFilterResource;
    private String mStickerResource;
    /**
     * Items count as equal when node and key match, so two items that differ only in intensity
     * hold one slot.
     */
    private Set<SavedComposerItem> mSavedComposerNodes = new HashSet<>();
    //设置的滤镜程度
    private float mFilterIntensity = 0;
    //判断HAL_Effect是否初始化
    private boolean mHalEffectManagerInitialized = false;

    public interface OnEffectListener {
        void onEffectInitialized();
    }

    public HALEffectManager(Context context, EffectResourceProvider resourceHelper, EffectLicenseProvider licenseHelper) {
        mContext = context;
        mResourceProvider = resourceHelper;
        mLicenseProvider = licenseHelper;
        mHalEffectManager = new HalEffect();

    }

    /**
     * Only a result of 0 marks the engine initialized. A result of 1 or -11 passes checkResult and
     * is returned, but the flag stays false and nothing is replayed. Any other code is returned
     * straight after the error broadcast.
     */
    public int init(boolean loadModule) {
        LogUtils.d("Effect SDK version = HAL Effect Version");

        String licensePath = mLicenseProvider.getLicensePath();
        int initResult = mHalEffectManager.init(mResourceProvider.getModelPath(), licensePath, loadModule, 2, 0);
        if (!checkResult("mHalEffectManager.init", initResult)) {
            return initResult;
        }
        mHalEffectManagerInitialized = (initResult == 0) ? true : false;
        // With no earlier choice, the provider's default filter path is only remembered, not
        // applied. An earlier choice is reapplied to the fresh engine.
        if (mFilterResource == null) {
            mFilterResource = mResourceProvider.getFilterPath();
        } else if (mHalEffectManagerInitialized) {
            mHalEffectManager.setFilter(mFilterResource);
        }
        if (mHalEffectManagerInitialized && mStickerResource != null) {
            mHalEffectManager.setSticker(mStickerResource);
        }

        return initResult;
    }


    /**
     * The same array is passed as both source and destination, so the frame is changed in place.
     * halFormat is passed before pixelFormat here. The timer record brackets only the engine call.
     */
    public boolean processsBuffer(byte[] srcBuffer, int pixelFormat, int halFormat, int imageWidth, int imageHeigth, int timeStamp, int cameraFacing) {
        LogTimerRecord.RECORD("effectProcessBuffer");
        boolean processRet = mHalEffectManager.processBuffer(srcBuffer, srcBuffer, imageWidth, imageHeigth, halFormat, pixelFormat, cameraFacing);
        LogTimerRecord.STOP("effectProcessBuffer");
        return processRet;
    }

    /**
     * Always returns 0, whatever release does.
     */
    public int destroy() {
        LogUtils.d("destroyHALEffectSDK");
        mHalEffectManager.release();
        LogUtils.d("destroyHALEffectSDK finish");
        return 0;
    }


    public void setOnEffectListener(OnEffectListener listener) {
        mOnEffectListener = listener;
    }


    /**
     * A null or empty name is stored and passed on unchanged. Any other name is resolved through
     * the provider, and the result is cached so init can replay it.
     */
    public boolean setFilter(String fileName) {
        boolean ret = true;
        String modelResPath = fileName;
        if (!TextUtils.isEmpty(fileName)) {
            modelResPath = mResourceProvider.getFilterPath(fileName);
        }
        mFilterResource = modelResPath;
        if (mHalEffectManagerInitialized)
            ret = ret & mHalEffectManager.setFilter(modelResPath);
        return ret;
    }

    public boolean setComposeNodes(String[] composeNodes) {
        return setComposeNodes(composeNodes, null);
    }

    /**
     * Each name is joined to the compose path by plain concatenation, for example "/res/compose/"
     * + "beauty" gives "/res/compose/beauty". Returns true when the engine returns 0 or the engine
     * is not yet initialized.
     */
    public boolean appendComposeNodes(String[] path) {
        String composeNodesPath = mResourceProvider.getComposePath();
        String[] nodes = new String[path.length];
        for (int i = 0; i < path.length; i++) {
            nodes[i] = composeNodesPath + path[i];
        }
        boolean ret = true;
        if (mHalEffectManagerInitialized)
            ret = ret & (mHalEffectManager.appendComposerNodes(nodes) == 0);
        return ret;
    }

    /**
     * Saved items are matched on the bare name, not the prefixed path. Iterator.remove is used so
     * the set can shrink during the loop without a ConcurrentModificationException.
     */
    public boolean removeComposeNodes(String[] path) {
        String composeNodesPath = mResourceProvider.getComposePath();
        String[] nodes = new String[path.length];
        for (int i = 0; i < path.length; i++) {
            nodes[i] = composeNodesPath + path[i];
            Iterator<SavedComposerItem> iterator = mSavedComposerNodes.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().node, path[i]))
                    iterator.remove();
            }
        }
        boolean ret = true;
        if (mHalEffectManagerInitialized)
            ret = ret & (mHalEffectManager.removeComposerNodes(nodes) == 0);
        return ret;
    }

    /**
     * Replaces the engine's whole node list. Saved items whose node is missing from the new list
     * are dropped first. tags may be null, which is what the one-argument overload passes.
     */
    public boolean setComposeNodes(String[] path, String[] tags) {

        Iterator<SavedComposerItem> iterator = mSavedComposerNodes.iterator();
        while (iterator.hasNext()) {
            SavedComposerItem composerItem = iterator.next();
            if (!contains(path, composerItem.node))

                iterator.remove();
        }
        String composeNodesPath = mResourceProvider.getComposePath();
        String[] nodes = new String[path.length];
        for (int i = 0; i < path.length; i++) {
            nodes[i] = composeNodesPath + path[i];
        }
        boolean ret = true;
        if (mHalEffectManagerInitialized)
            ret = ret & (mHalEffectManager.setComposerNodesWithTags(nodes, tags) == 0);
        return ret;
    }

    /**
     * Linear scan that keeps going after a match. TextUtils.equals also matches two nulls.
     */
    private boolean contains(String[] srcs, String str) {
        boolean contain = false;
        for (String src : srcs) {
            if (TextUtils.equals(src, str))
                contain = true;
        }
        return contain;
    }

    public boolean setSticker(String modelName) {
        boolean ret = true;
        String modelResPath = modelName;
        if (!TextUtils.isEmpty(modelName)) {
            modelResPath = mResourceProvider.getStickerPath(modelName);
        }
        mStickerResource = modelResPath;
        if (mHalEffectManagerInitialized)
            ret = ret & mHalEffectManager.setSticker(modelResPath);
        return ret;
    }

    /**
     * Calls the engine even before init. The cached intensity changes only when the engine reports
     * success.
     */
    public boolean updateFilterIntensity(float intensity) {
        boolean ret = mHalEffectManager.updateIntensity(EffectsSDKEffectConstants.IntensityType.Filter.getId(), intensity);
        if(ret){
            mFilterIntensity = intensity;
        }
        return ret;
    }

    /**
     * Unlike setSticker, the path is used as given, with no provider lookup.
     */
    public boolean setStickerAbs(String modelResPath) {
        boolean ret = true;
        mStickerResource = modelResPath;
        if (mHalEffectManagerInitialized)
            ret = ret & mHalEffectManager.setSticker(modelResPath);
        return ret;
    }

    /**
     * Returns an empty array for a null or empty set. Nodes shared by items with different keys
     * collapse to one entry through the HashSet.
     */
    private String[] getSavedComposerNodes(Set<SavedComposerItem> set) {
        if(set == null || set.size() == 0)
            return new String[]{};
        Set<String> strings = new HashSet<>();
        for(SavedComposerItem item: set){
            strings.add(item.node);
        }
        return strings.toArray(new String[strings.size()]);
    }




    /**
     * Results 0, 1 and -11 are accepted. Any other result is logged, mapped through
     * RenderManager.formatErrorCode, and falls back to "preMsg error: code" when that mapping is
     * null. The message is then sent as the "msg" extra of a local broadcast, and false is
     * returned.
     */
    protected boolean checkResult(String preMsg, int result) {
        if (0 != result && -11 != result && 1 != result) {
            String msg = preMsg + " error: " + result;
            LogUtils.e(msg);
            String errorMsg = RenderManager.formatErrorCode(result);
            errorMsg = (errorMsg == null) ? msg : errorMsg;

            //broadcast error message
            Intent intent = new Intent("com.bytedance.labcv.core.check_result:action");
            intent.putExtra("msg", errorMsg);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

            return false;
        }

        //success
        return true;
    }

    /**
     * equals and hashCode ignore intensity, so updating it never changes an item's place in the
     * set.
     */
    private static class SavedComposerItem {

        public SavedComposerItem(String node, String key, float value) {
            this.node = node;
            this.key = key;
            this.intensity = value;
        }

        String node;
        String key;
        float intensity;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            SavedComposerItem that = (SavedComposerItem) obj;
            return Objects.equals(node, that.node) &&
                    Objects.equals(key, that.key);
        }

        @Override
        public int hashCode() {
            return Objects.hash(node, key);
        }
    }
}
