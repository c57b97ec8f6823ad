/*
 * Runs the effects SDK on each texture the Zego engine captures before publishing, then hands
 * either the processed texture or the original one back to the engine. The effect manager is
 * created lazily by initBdEffectManager. It is initialized on publish start, or on a later frame
 * once the shared callback reports resources ready, and destroyed on publish stop. Front-camera
 * frames go through the same transition before and after processing. Failure codes are reported at
 * most once per publish session.
 */
package com.talrivan.reshape.videofilter;

import android.content.Context;

import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.util.ImageUtil;
import com.bytedance.labcv.core.util.OrientationSensor;
import com.bytedance.labcv.tobrtc.ThirdRTCEffectManager;
import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;
import com.quavatro.cyvozo.logger.IKLog;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.callback.IZegoCustomVideoProcessHandler;
import im.zego.zegoexpress.constants.ZegoPublishChannel;

import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ZegoBytedEffectsVideoProcess extends IZegoCustomVideoProcessHandler {

    private final Context mContext;
    private EffectManager.OnEffectListener mListener;
    private TalriVanBeauty.OnCallBack mCallBack;
    private MethodChannel mChannel;
    /**
     * Null until initBdEffectManager runs; a null manager with resources ready makes frames pass
     * through unchanged.
     */
    protected ThirdRTCEffectManager mBdEffectManager = null;
    /**
     * Zero or negative turns off PRE_BEAUTY_ERROR reporting, because the frame callback only
     * reports when the limit is positive.
     */
    private volatile int mMaxGenerateDstTextureFailCount = 0;

    /**
     * Failure codes already reported in the current publish session; onStart and onStop clear it.
     */
    private HashMap<Integer, Integer> mRecordBeautyDealMap = new HashMap<>();
    public static final int DOWNLOAD_ERROR = 1;//美颜下载错误
    public static final int PRE_BEAUTY_ERROR = 2;//美颜前处理错误
    /**
     * Failed frames counted since the last start or stop, including frames that succeeded in
     * between; counting stops once PRE_BEAUTY_ERROR has been recorded.
     */
    private int mGenerateDstTextureFailCount = 0;

    /**
     * Ensures initializeEffect runs once per publish session; onStop clears it so the next session
     * initializes again.
     */
    private volatile boolean isStartInit=false;
    //默认使用前置摄像头
    private volatile boolean mUseFrontCamera=true ;

    public ZegoBytedEffectsVideoProcess(Context context, MethodChannel mChannel, EffectManager.OnEffectListener listener, TalriVanBeauty.OnCallBack onCallBack) {
        mContext = context;
        this.mChannel = mChannel;
        mListener = listener;
        mCallBack = onCallBack;
    }

    /**
     * Attaches the listener only when the manager is created, so repeated calls neither duplicate
     * the manager nor rebind the listener.
     */
    public void initBdEffectManager() {
        if(mBdEffectManager == null) {
            IKLog.i("美颜_Beauty 原生 initBdEffectManager");
            mBdEffectManager = ThirdRTCEffectManager.newInstance(mContext);
            mBdEffectManager.getEffectManager().setOnEffectListener(mListener);
        }
    }

    public ThirdRTCEffectManager getThirdRTCEffectManager(){
        return  mBdEffectManager;
    }

    public EffectManager getEffectManager() {
        if(mBdEffectManager!=null)
        {
            return mBdEffectManager.getEffectManager();
        }
        return null;
    }

    public void setMaxGenerateDstTextureFailCount(int count) {
        mMaxGenerateDstTextureFailCount = count;
    }

    /**
     * Read on every frame, so a change takes effect from the next frame.
     */
    public void setFrontCamera(boolean isFrontCamera)
    {
        mUseFrontCamera=isFrontCamera;
    }

    public boolean isUseFrontCamera()
    {
        return  mUseFrontCamera;
    }

    public static void startOrientationSensor(Context context)
    {
        OrientationSensor.start(context);
    }

    public static void stopOrientationSensor()
    {
        OrientationSensor.stop();
    }

    /**
     * 启动推流后回调
     */
    @Override
    public void onStart(ZegoPublishChannel channel) {
        IKLog.i("美颜_Beauty onStart mNodes channel=" + channel + " ;isStartInit=" + isStartInit + " ;finish=" + mCallBack.getBeautyFinish());
        // Both a manager and ready resources are required here; if either is missing, the frame
        // callback retries this initialization on each frame.
        if(!isStartInit && mBdEffectManager!=null && mCallBack.getBeautyFinish())
        {
            isStartInit=true;
            mBdEffectManager.initializeEffect();
        }
        mRecordBeautyDealMap.clear();
        mGenerateDstTextureFailCount = 0;
    }

    /**
     * 停止推流后回调
     */
    @Override
    public void onStop(ZegoPublishChannel channel) {
        IKLog.i("美颜_Beauty onStop channel=" + channel + " ;bInitialized=" + (mBdEffectManager == null ? null : mBdEffectManager.bInitialized.get()) + " ;isStartInit=" + isStartInit);
        // Only an initialized manager is destroyed. The manager object itself is kept, so the next
        // start initializes the same instance again.
        if(mBdEffectManager!=null && mBdEffectManager.bInitialized.get())
        {
           mBdEffectManager.destroy();
       }
       isStartInit=false;
       mRecordBeautyDealMap.clear();
       mGenerateDstTextureFailCount = 0;
    }

    private void beautyDealTrack(int failCode) {
        // Each code reaches the callback at most once until the map is cleared.
        if (mCallBack != null && !mRecordBeautyDealMap.containsKey(failCode)) {
            mRecordBeautyDealMap.put(failCode, 1);
            mCallBack.trackBeautyDealFailed(failCode);
        }
    }
    /**
     * 推流纹理数据回调
     * 在这个回调里面做原始数据的自定义处理
     *
     * @param textureID  纹理ID
     * @param width      纹理宽
     * @param height     纹理高
     * @param referenceTimeMillisecond     当前回调相对于时间戳，单位毫秒
     * @param channel    视频通道
     */
    @Override
    public void onCapturedUnprocessedTextureData(int textureID, int width, int height, long referenceTimeMillisecond, ZegoPublishChannel channel) {
        boolean result;
        // Same one-time initialization as onStart, for a manager or resources that became
        // available after publishing began.
        if (mBdEffectManager != null && !isStartInit && mCallBack.getBeautyFinish()) {
            isStartInit = true;
            mBdEffectManager.initializeEffect();
        }
        if (mCallBack.getBeautyFinish() && mBdEffectManager == null) {
            // Beauty is off or was never started: the frame goes out as captured.
            ZegoExpressEngine.getEngine().sendCustomVideoProcessedTextureData(textureID, width, height, referenceTimeMillisecond);
        } else if (mCallBack.getBeautyFinish()) {
            // Single-element array so the SDK can write the output texture id into it.
            final int[] outputTexture = new int[1];
            mBdEffectManager.setFrontCamera(mUseFrontCamera);
            ImageUtil.Transition transition_In=new ImageUtil.Transition();
            transition_In.flip(true,false);
            int textureId=0;

            // Only front-camera frames are copied through the transition; back-camera frames use
            // the captured texture id directly.
            if(mUseFrontCamera)
            {
                transition_In.flip(true,false);

                textureId=mBdEffectManager.mImageUtil.transferTextureToTexture(textureID,
                        EffectsSDKEffectConstants.TextureFormat.Texure2D,
                        EffectsSDKEffectConstants.TextureFormat.Texure2D,
                        width,height,transition_In);

            }else{
                textureId = textureID;
            }

            // While the manager is not yet initialized, the same frame is processed nine times and
            // only the last result decides success.
            if (!mBdEffectManager.bInitialized.get()) {
                result = false;
                int count = 9;
                while (count-- > 0) { //未初始化完成时对同一帧重复处理 9 次
                    result = mBdEffectManager.generateDstTexture(width, height, textureId, OrientationSensor.getOrientation(), outputTexture);
                }
            } else {
                result = mBdEffectManager.generateDstTexture(width, height, textureId, OrientationSensor.getOrientation(), outputTexture);
            }
            if (!result) {
                if (!mRecordBeautyDealMap.containsKey(ZegoBytedEffectsVideoProcess.PRE_BEAUTY_ERROR)) {
                    mGenerateDstTextureFailCount++;
                    // Example: with a limit of 3, the third failed frame since onStart reports
                    // PRE_BEAUTY_ERROR, and later failures stop counting because the code is then
                    // recorded. With a limit of 0, nothing is ever reported.
                    if(mGenerateDstTextureFailCount >= mMaxGenerateDstTextureFailCount && mMaxGenerateDstTextureFailCount > 0) {
                        beautyDealTrack(ZegoBytedEffectsVideoProcess.PRE_BEAUTY_ERROR);
                    }
                }

                // With returnEnable true, the failed frame is not sent to the engine at all.
                if (mCallBack != null && mCallBack.getReturnEnable()) {
                    return; //美颜失败，是否直接返回
                }

            }
            final int[] lastTexture = new int[1];

            //如果前置摄像头，需要翻转
            if(result)
            {
                if(mUseFrontCamera)
                {
                    // The output goes back through the same transition used on the input frame.
                    lastTexture[0]=mBdEffectManager.mImageUtil.transferTextureToTexture(outputTexture[0],
                            EffectsSDKEffectConstants.TextureFormat.Texure2D,
                            EffectsSDKEffectConstants.TextureFormat.Texure2D,
                            width,height,transition_In);
                }else{
                    lastTexture[0]=outputTexture[0];
                }

            }
            else
            {
                // A failure with returnEnable false sends the original captured texture, not the
                // transformed copy.
                lastTexture[0]=textureID;
            }

            /**发送经过美颜处理后的数据*/
            ZegoExpressEngine.getEngine().sendCustomVideoProcessedTextureData(lastTexture[0], width, height, referenceTimeMillisecond);
        } else {
            // Resources are not marked ready, so DOWNLOAD_ERROR is reported once per session and
            // the raw frame is sent.
            beautyDealTrack(ZegoBytedEffectsVideoProcess.DOWNLOAD_ERROR);
            ZegoExpressEngine.getEngine().sendCustomVideoProcessedTextureData(textureID, width, height, referenceTimeMillisecond);
        }
    }

    public String getCurrentTimeStr() {
        Date currentTime = new Date(System.currentTimeMillis());
        // Uses a fixed US locale so the digits do not vary by device; the pattern yields 17
        // characters, from the four-digit year down to milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        return formatter.format(currentTime);
    }
}
