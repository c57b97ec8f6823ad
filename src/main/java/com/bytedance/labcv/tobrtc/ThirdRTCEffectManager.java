/*
 * Wraps an effect processor so that callers on any thread can queue setting changes, which run
 * later on the rendering thread just before a frame is processed. A static factory builds the
 * instance with its processor and texture helper. Each setter wraps its work in an event pushed
 * onto a concurrent queue, and generateDstTexture drains that queue, then renders the source
 * texture into a prepared destination texture. Initialization is itself a queued event, so frames
 * return false until the drain that runs it sets the initialized flag; destroy releases the
 * processor and texture helper and clears that flag.
 */
package com.bytedance.labcv.tobrtc;

import android.content.Context;
import android.opengl.GLES20;

import com.bytedance.labcv.core.Config;
import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.effect.EffectResourceHelper;
import com.bytedance.labcv.core.license.EffectLicenseHelper;
import com.bytedance.labcv.core.util.ImageUtil;
import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;
import com.talrivan.reshape.videofilter.GLCheckLog;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 特效管理类。
 */
public class ThirdRTCEffectManager {

    //region SDK基础变量
    private Context mContext;

    /**
     * SDK构造类。
     */
    protected EffectManager mEffectManager;

    /**
     * 标示SDK初始化状态
     */
    public AtomicBoolean bInitialized = new AtomicBoolean(false);

    /**
     * SDK支持的最大纹理大小。
     */
    public int mMaxTextureSize  = 3000;;

    /**
     * 纹理辅助工具，用于申请和释放纹理。
     */
    public  ImageUtil mImageUtil;

    /**
     * First-in first-out list of pending changes; any thread may add to it, but it is emptied only
     * inside generateDstTexture, so each change runs on the thread that renders frames.
     */
    private ConcurrentLinkedQueue<IEffectUpdateEvent> effectUpdateEventQue = new ConcurrentLinkedQueue<>();

    //endregion

    private ThirdRTCEffectManager(){}

    public void registerEffectUpdateEvent(IEffectUpdateEvent event){
        effectUpdateEventQue.add(event);
    }

    /**
     * Runs events in the order they were added, removing each only after UpdateEffect returns, so
     * an event that throws stays at the head; events added while draining also run in this same
     * pass because isEmpty is checked on every loop.
     */
    private void processEffectUpdateEvent(){
        while (!effectUpdateEventQue.isEmpty()){
            effectUpdateEventQue.element().UpdateEffect(mEffectManager);
            effectUpdateEventQue.remove();
        }
    }

    public EffectManager getEffectManager(){
        return mEffectManager;
    }

    /**
     * Logs and returns null when the context is null; otherwise the result is not yet usable for
     * rendering until initializeEffect has been queued and a frame has been processed.
     */
    public static ThirdRTCEffectManager newInstance(final Context mContext){
        if(mContext == null){
            IKLog.i("❌❌ 美颜_Beauty create EffectTORTC instace failed: context is null");
            return null;
        }

        // The returned path is discarded; only the call's own effect inside Config is kept.
        Config.getResourcePath(mContext);

        ThirdRTCEffectManager effectRtcManager = new ThirdRTCEffectManager();

        effectRtcManager.mContext = mContext;
        effectRtcManager.mEffectManager = new EffectManager(mContext,new EffectResourceHelper(mContext), EffectLicenseHelper.getInstance(mContext));

        effectRtcManager.mImageUtil = new ImageUtil();

        return  effectRtcManager;
    }

    /**
     * 异步执行。加入队列，在处理纹理时执行初始化
     */
    public void initializeEffect() {
        IKLog.i("美颜_Beauty initializeEffect 加入队列");
        registerEffectUpdateEvent((effectManager -> {
            IKLog.i("美颜_Beauty initializeEffect 执行");

            GLCheckLog.checkGLES2WithBuglyLog("initializeSDK start");

            effectManager.init();

            effectManager.setFilter("");

            effectManager.setSticker("");

            // The flag is set here, before the texture-size query and listener call, so the same
            // generateDstTexture call that drained this event goes on to render.
            bInitialized.set(true);

            // This GL query needs a current context, which the queued event has when run from the
            // render path. If the driver reports 4096 the limit stays 3000, if it reports 2048 the
            // limit drops to 2048, and a result of 0 or 1 leaves it unchanged.
            int[] max_size = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max_size, 0);
            if (max_size[0] > 1) {
                mMaxTextureSize = Math.min(max_size[0], mMaxTextureSize);
            }

            IKLog.i("美颜_Beauty initializeEffect 执行完成");

            if(effectManager.getOnEffectListener() != null){
                effectManager.getOnEffectListener().onEffectInitialized();
            }

            GLCheckLog.checkGLES2WithBuglyLog("initializeSDK end");
        }));
    }

    public void setComposeNodes(List<String> composeNodes){
        registerEffectUpdateEvent((effectManager -> {
            // The list is read when the event runs, not when it is queued, so edits made to it
            // before the next frame are what get applied.
            final String[] tempValue = new String[composeNodes.size()];
            composeNodes.toArray(tempValue);
            IKLog.i("美颜_Beauty 原生 setComposeNodes 设置 nodes=" + Arrays.toString(tempValue));
            effectManager.setComposeNodes(tempValue);
        }));
    }

    public void updateComposerNodeIntensity(final String resourcePath, final String key, final Double intensity){
        registerEffectUpdateEvent((effectManager -> {
            Double tempSet = intensity;
            // A null or too-small intensity becomes 0.01, e.g. 0.0 gives 0.01 while 0.5 passes
            // unchanged; there is no upper bound.
            if(tempSet == null || tempSet < 0.01){
                tempSet = 0.01;
            }

            effectManager.updateComposerNodeIntensity(resourcePath, key,tempSet.floatValue());
        }));
    }

    public void setFilter(final String path){
        registerEffectUpdateEvent((effectManager -> {
            IKLog.d("美颜_Beauty 原生 setFilter 设置 path=" + path);
            effectManager.setFilter(path);
        }));
    }


    public void updateFilterIntensity(final Double intensity){
        registerEffectUpdateEvent((effectManager -> {
            Double tempSet = intensity;
            // Same lower clamp as the composer intensity: null or below 0.01 becomes 0.01.
            if(tempSet == null || tempSet < 0.01){
                tempSet = 0.01;
            }

            IKLog.d("美颜_Beauty 原生 updateFilterIntensity 设置 tempSet=" + tempSet);

            effectManager.updateFilterIntensity(tempSet.floatValue());
        }));
    }

    public void appendComposeNodes(List<String> composeNodes){
        registerEffectUpdateEvent((effectManager -> {
            final String[] tempValue = new String[composeNodes.size()];
            composeNodes.toArray(tempValue);
            effectManager.appendComposeNodes(tempValue);
        }));
    }

    public void setStickerAbs(final String path){
        registerEffectUpdateEvent((effectManager -> {
            IKLog.d("美颜_Beauty 原生 setStickerAbs 设置 path=" + path);
            effectManager.setStickerAbs(path);
        }));
    }

    // region 对外提供方法
    public void destroy() {
        // Runs directly instead of through the queue, and events still waiting in the queue are
        // left in place.
        GLCheckLog.checkGLES2WithBuglyLog("destroy start");

        mEffectManager.destroy();

        mImageUtil.release();

        this.mContext = null;

        bInitialized.set(false);

        GLCheckLog.checkGLES2WithBuglyLog("destroy end");
    }

    /**
     * Applied at once rather than queued, so it does not wait for the next frame.
     */
    public void setFrontCamera(boolean isFrontCamera) {
        mEffectManager.setCameraPosition(isFrontCamera);
    }

    public boolean generateDstTexture(int srcTextureWidth, int srcTextureHeight, int srcTexture, EffectsSDKEffectConstants.Rotation produceRotation, int[] dstTexture) {
        if (mEffectManager == null) {
            IKLog.d("美颜_Beauty effect generateDstTexture failed: effecrtmanager is null");
            return false;
        }

        // Draining before the flag check lets a queued initialization finish within the first
        // frame that reaches here.
        processEffectUpdateEvent();

        if(!bInitialized.get()){
            return false;
        }

        // The caller's one-element array receives a texture sized to the source frame, which the
        // processor then writes into.
        dstTexture[0] = mImageUtil.prepareTexture(srcTextureWidth, srcTextureHeight);

        GLCheckLog.checkGLES2WithBuglyLog("ThirdRTCEffectManager.process start");

        boolean isProcessSuc = mEffectManager.process(srcTexture, dstTexture[0], srcTextureWidth, srcTextureHeight, produceRotation, System.nanoTime());

        GLCheckLog.checkGLES2WithBuglyLog("ThirdRTCEffectManager.process end isProcessSuc=" + isProcessSuc);

        return isProcessSuc;
    }

    //endregion

    public interface IEffectUpdateEvent{
        /**
         * Each event gets the processor at drain time, not the one present when it was queued.
         */
        void UpdateEffect(EffectManager effectManager);
    }
}
