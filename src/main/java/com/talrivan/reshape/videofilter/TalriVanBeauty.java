/*
 * Bridges beauty commands from a Flutter method channel to a Zego custom video process handler
 * that runs the effects SDK on each published frame. A call to enableReshapeBeauty builds that
 * handler and registers it with the engine, and startBeauty or initByteEffect then creates its
 * effect manager. Node, filter and sticker calls are dropped until that manager reports it is
 * initialized. The handler reads isBeautyFinish and returnEnable and reports failures through the
 * OnCallBack built here. Results go back to Flutter as channel calls posted on the main thread.
 */
package com.talrivan.reshape.videofilter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.labcv.core.effect.EffectManager;
import com.bytedance.labcv.core.task.UnzipTask;
import com.effectsar.labcv.effectsdk.EffectsSDKEffectConstants;
import com.effectsar.labcv.effectsdk.LogCallBack;
import com.talrivan.reshape.TalriVanReshape;
import com.talrivan.reshape.PluginContext;
import com.quavatro.cyvozo.logger.IKLog;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoVideoBufferType;
import im.zego.zegoexpress.entity.ZegoCustomVideoProcessConfig;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

public class TalriVanBeauty implements TalriVanReshape.ReshapeBeauty {
    /**
     * Set through setBeautyModelPath or setLicensePath; null is stored as an empty string, so the
     * isEmpty checks on these fields never see null.
     */
    public static String BEAUTY_MODEL_PATH = "";
    public static String LICENSE_PATH = "";
    /**
     * Changed only by closeAsyncRender, which keeps the previous value when passed null.
     */
    public static Boolean CLOSE_ASYNC_RENDER = false;

    // ---------- 美颜的开关、同步 修饰符 --------------- //
    public static boolean isEnableBeauty = true;
    /**
     * True once the cached node list has reached the effect manager. It is reset to false whenever
     * a new processor is built, so checkComposeNodesSet sends the cache again.
     */
    private volatile boolean isComposeNodesSet = false;
    /**
     * Static, and set by startBeauty. The processor reads it through OnCallBack; while it is
     * false, every frame is sent unprocessed and DOWNLOAD_ERROR is reported.
     */
    public static boolean isBeautyFinish = false;

    /**
     * Null until the first enableReshapeBeauty call and replaced on each later one, so most effect
     * methods below return early until it exists.
     */
    private ZegoBytedEffectsVideoProcess bytedEffectsProcess;
    /**
     * Last non-empty list given to setComposeNodes, kept so it can be applied after the effect
     * manager becomes ready.
     */
    private List<String> mComposeNodes;
    /**
     * Makes registerCallback run its body once per processor; enableReshapeBeauty resets it when
     * it builds a new processor.
     */
    public boolean isRegister = false;
    //---------------------- Log ------------------ //
    public boolean isBeautyLog = false;
    /**
     * Level applied by registerCallback. setBeautyLogEnable changes it, and an unknown level
     * string leaves the previous value in place.
     */
    private EffectsSDKEffectConstants.LogLevel mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEFAULT;

    private MethodChannel mChannel;
    private final Context mContext;
    private OnCallBack mOnCallBack;
    private EffectManager.OnEffectListener mOnEffectListener;

    /** 美颜 Pipeline */
    public boolean isEnableBeautyPipeLine = true;

    /**
     * When false, failures counted by the processor are not forwarded to Flutter.
     */
    private boolean isBeautyTrackEnable = false;//是否需要上报埋点
    public boolean returnEnable = true;//特效处理失败时是否直接返回（不发送该帧）
    /**
     * Kept here as well as in the processor, so a processor built later by enableReshapeBeauty
     * receives the same threshold.
     */
    private int beautyTrackFailCount = 0; //特效处理失败多少次后 打埋点

    /**
     * Flutter method channel calls must run on the platform main thread, so every call back to
     * Flutter is posted through this handler whatever thread triggers it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Pairs each processor failure code with a text message.
     */
    HashMap<Integer, String> mBeautyDealResultMap = new HashMap<Integer, String>() {
        {
            put(ZegoBytedEffectsVideoProcess.DOWNLOAD_ERROR, "beauty download failed");
            put(ZegoBytedEffectsVideoProcess.PRE_BEAUTY_ERROR, "generateDstTexture failed");
        }
    };

    /**
     * Stores the plugin context first, then builds the listener and callback objects that each
     * processor created later receives.
     */
    public TalriVanBeauty(Context context, MethodChannel channel) {
        IKLog.i("美颜_Beauty", "原生 TalriVanBeauty 创建");

        PluginContext.setPluginContext(context);
        mContext = context;
        mChannel = channel;

        initEffectListener();
    }

    /**
     * The listener forwards SDK initialization to Flutter as onEffectInitFinish. The callback
     * exposes isBeautyFinish and returnEnable, and forwards a failure code only when tracking is
     * enabled.
     */
    private void initEffectListener() {
        mOnEffectListener = new EffectManager.OnEffectListener() {
            @Override
            public void onEffectInitialized() {
                IKLog.i("美颜_Beauty 原生 initializeSDK 执行完成 onEffectInitFinish开始回传flutter");
                backFlutterOnEffectInitFinish();
            }
        };

        mOnCallBack = new OnCallBack() {
            @Override
            public boolean getBeautyFinish() {
                return isBeautyFinish;
            }

            @Override
            public void trackBeautyDealFailed(int type) {
                if (isBeautyTrackEnable) {
                    backFlutterBeautyDealFailed(type);
                }
            }

            @Override
            public boolean getReturnEnable() {
                return returnEnable;
            }
        };
    }

    /**
     * 注册日志
     */
    public void registerCallback() {
        // Returns early if already registered, or if any link from processor to render manager is
        // null. isRegister is set only after the whole chain exists, so a later call can still
        // register.
        if (isRegister) {
            return;
        }

        if ((bytedEffectsProcess == null)
                || (bytedEffectsProcess.getThirdRTCEffectManager() == null)
                || (bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager() == null)
                || (bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager().getRenderManager() == null)) {
            return;
        }

        isRegister = true;
        IKLog.i("美颜_Beauty 原生 registerCallback mLogLevel=" + mLogLevel);
        // The level is set before the callback is registered; the callback then copies each SDK
        // log line into IKLog.
        bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager().getRenderManager().setLogLevel(mLogLevel);

        bytedEffectsProcess.getThirdRTCEffectManager().getEffectManager().getRenderManager().registerLogCallback(new LogCallBack() {
            @Override
            public void callback(int i, String s) {
                IKLog.i("美颜_Beauty 原生 callback i=" + i + " s=" + s);
            }
        });
    }

    @Override
    public void setBeautyLogEnable(boolean logEnable, String logLevel) {
        IKLog.i("美颜_Beauty 原生 setBeautyLogEnable logEnable=" + logEnable + " logLevel=" + logLevel);

        this.isBeautyLog = logEnable;

        // A null or empty level keeps the current level and skips registration entirely.
        if (logLevel == null || logLevel.isEmpty()) {
            return;
        }

        // A string that matches no case leaves mLogLevel unchanged, but registerCallback still
        // runs afterwards.
        switch (logLevel) {
            case "none":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_NONE;
                break;
            case "default":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEFAULT;
                break;
            case "v":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_VERBOSE;
                break;
            case "debug":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_DEBUG;
                break;
            case "i":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_INFO;
                break;
            case "w":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_WARN;
                break;
            case "e":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_ERROR;
                break;
            case "fatal":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_FATAL;
                break;
            case "silent":
                mLogLevel = EffectsSDKEffectConstants.LogLevel.BEF_AI_LOG_LEVEL_SILENT;
                break;
        }
        // Runs even when logEnable is false. It does nothing once registered, so a level changed
        // after registration is not pushed to the render manager.
        registerCallback();
    }

    @Override
    public void enableBeautyPipeLine(boolean isEnable) {
        IKLog.i("美颜_Beauty 原生 enableBeautyPipeLine isEnable=" + isEnable);
        // 控制SDK是否启用pipeline模式
        this.isEnableBeautyPipeLine = isEnable;
        // USE_PIPELINE is a static flag on EffectManager, so it applies globally rather than only
        // to this instance's processor.
        if (isEnableBeautyPipeLine) {
            EffectManager.USE_PIPELINE = true;
        } else {
            EffectManager.USE_PIPELINE = false;
        }
    }

    @Override
    public void enableBeautyControl(int maxFailCount, boolean enableTrack, boolean returnEnable) {
        // The values are stored first so they also reach a processor built later; the current
        // processor, if one exists, gets the new threshold at once.
        this.beautyTrackFailCount = maxFailCount;
        this.isBeautyTrackEnable = enableTrack;
        this.returnEnable = returnEnable;

        if (bytedEffectsProcess != null) {
            bytedEffectsProcess.setMaxGenerateDstTextureFailCount(maxFailCount);
        }
    }

    private void backFlutterOnEffectInitFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mChannel.invokeMethod("onEffectInitFinish", null);
            }
        });
    }

    private void backFlutterOnLoadResourceFinish(boolean isSuccess) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mChannel.invokeMethod("onLoadResourceFinish", isSuccess);
            }
        });
    }

    private void backFlutterBeautyDealFailed(int failCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mChannel.invokeMethod("onBeautyDealFailed", failCode);
            }
        });
    }

    /**
     * 控制是否开启推流原始数据回调和自定义处理
     */
    @Override
    public void enableExternalVideoFilterFactory(Boolean enable) {
        try {
            // Asks the engine for 2D GL textures, matching the texture callback in the processor;
            // any engine exception is logged instead of thrown.
            ZegoCustomVideoProcessConfig mConfig = new ZegoCustomVideoProcessConfig();
            mConfig.bufferType = ZegoVideoBufferType.GL_TEXTURE_2D;

            ZegoExpressEngine.getEngine().enableCustomVideoProcessing(enable, mConfig);
        } catch (Exception e) {
            IKLog.e("美颜_Beauty", "❌❌ 原生 enableExternalVideoFilterFactory error=" + e);
        }
    }

    @Override
    public void enableReshapeBeauty(Boolean isEnable) {
        IKLog.i("美颜_Beauty 原生 enableReshapeBeauty isEnable= " + isEnable);
        // A null flag counts as disabled.
        isEnableBeauty = (isEnable == null) ? false : isEnable;

        if (bytedEffectsProcess != null) {
            IKLog.i("美颜_Beauty 原生 enableReshapeBeauty 不为null ");
        }

        // A new processor is built on every call, even when beauty is disabled, and it replaces
        // the engine's handler. Resetting both flags makes cached nodes and the log callback get
        // applied to the new processor.
        bytedEffectsProcess = new ZegoBytedEffectsVideoProcess(mContext, mChannel, mOnEffectListener, mOnCallBack);
        isComposeNodesSet = false;
        isRegister = false;
        bytedEffectsProcess.setMaxGenerateDstTextureFailCount(beautyTrackFailCount);
        //关联自定义视频渲染处理实现对象
        ZegoExpressEngine.getEngine().setCustomVideoProcessHandler(bytedEffectsProcess);
    }

    //设置Licence和美颜模型路径
    @Override
    public void setLicensePath(String path) {
        IKLog.i("美颜_Beauty setLicensePath path=" + path);
        LICENSE_PATH = (path == null) ? "" : path;

        if (BEAUTY_MODEL_PATH.isEmpty()) {
        }
    }

    @Override
    public void setBeautyModelPath(String path) {
        IKLog.i("美颜_Beauty path setBeautyModelPath path=" + path);
        BEAUTY_MODEL_PATH = (path == null) ? "" : path;

        if (LICENSE_PATH.isEmpty()) {
        }
    }

    @Override
    public void startBeauty() {
        IKLog.i("美颜_Beauty 原生 资源下载完成 startBeauty");
        // Set before the enable check, so a later initByteEffect can proceed once beauty is
        // enabled and a processor exists.
        isBeautyFinish = true;
        if (!isEnableBeauty) {
            return;
        }

        if (bytedEffectsProcess == null) {
            return;
        }

        // Creates the manager only when the processor has none, so repeated calls keep the same
        // instance.
        bytedEffectsProcess.initBdEffectManager();
        if (isBeautyLog) {
            registerCallback();
        }
    }

    @Override
    public void initByteEffect() {
        IKLog.i("美颜_Beauty 原生 initByteEffect isBeautyFinish=" + isBeautyFinish);
        // Same steps as startBeauty, except it does nothing until startBeauty has marked resources
        // ready.
        if (!isBeautyFinish) {
            return;
        }

        if (!isEnableBeauty) {
            return;
        }

        if (bytedEffectsProcess == null) {
            return;
        }

        bytedEffectsProcess.initBdEffectManager();
        if (isBeautyLog) {
            registerCallback();
        }
    }

    @Override
    public void disposeByteEffect() {
        // Only logs; the effect manager is torn down by the processor's onStop instead.
        IKLog.i("美颜_Beauty 原生 disposeByteEffect");
    }

    //解压 volcano_bundle 资源，完成后把结果回传 flutter
    @Override
    public void loadResource(boolean forceUnZip) {
        IKLog.i("美颜_Beauty 原生 loadResource: forceUpdate=" + forceUnZip);

        // Unzips the bundle named volcano_bundle and passes forceUnZip through unchanged. Only the
        // success flag reaches Flutter as onLoadResourceFinish; an exception is only logged.
        UnzipTask unZipTask = new UnzipTask();

        UnzipTask.IUnzipViewCallback viewCallback = new UnzipTask.IUnzipViewCallback() {
            @Override
            public void onEndTask(boolean isSuccess, Exception e) {

                if (e != null) {
                    IKLog.i("美颜_Beauty loadResource fail because " + e.getMessage());
                }
                backFlutterOnLoadResourceFinish(isSuccess);
            }

            @Override
            public void onStartTask() {
            }
        };
        unZipTask.execute(mContext, "volcano_bundle", forceUnZip, viewCallback);
    }

    /**
     * True while the processor or manager is missing, resources are not marked ready, or the
     * manager's initialized flag is false. Effect setters return without doing anything in that
     * case, and only setComposeNodes keeps its input for later.
     */
    private boolean isEffectNotReady() {
        if ((bytedEffectsProcess == null)
                || (bytedEffectsProcess.getThirdRTCEffectManager() == null)
                || (!isBeautyFinish)
                || (!bytedEffectsProcess.getThirdRTCEffectManager().bInitialized.get())) {
            return true;
        }
        return false;
    }

    private void checkComposeNodesSet() {
        // Sends the cached list once per processor, covering nodes that were set before the
        // manager finished initializing.
        if (!isComposeNodesSet && mComposeNodes != null) {
            setComposeNodes(mComposeNodes);
        }
    }

    @Override
    public void  setComposeNodes(List<String> nodes) {
        // nodes must be non-null, because size() is called before any check.
        IKLog.i("美颜_Beauty 原生 setComposeNodes 调用 size=" + nodes.size() + " ;ready=" + isEffectNotReady());
        // An empty list is still sent to a ready manager but does not replace the cache, so the
        // cache keeps the last non-empty set.
        if (nodes.size() > 0) {
            mComposeNodes = nodes;
        }

        if (isEffectNotReady()) {
            return;
        }

        bytedEffectsProcess.getThirdRTCEffectManager().setComposeNodes(nodes);
        isComposeNodesSet = true;
    }

    @Override
    public void updateComposerNodeIntensity(String node, String key, Double intensity) {
        IKLog.e("美颜_Beauty 原生 updateComposerNodeIntensity 调用 node=" + node + " ;key=" + key);

        if (isEffectNotReady()) {
            return;
        }

        // Any cached nodes are applied first, so nodes set before readiness exist before their
        // intensity changes.
        checkComposeNodesSet();
        bytedEffectsProcess.getThirdRTCEffectManager().updateComposerNodeIntensity(node, key, intensity);
    }

    @Override
    public void setFilter(String path) {
        IKLog.d("美颜_Beauty 原生 setFilter 调用 path=" + path);

        if (isEffectNotReady()) {
            return;
        }

        bytedEffectsProcess.getThirdRTCEffectManager().setFilter(path);
    }

    @Override
    public void updateFilterIntensity(Double intensity) {

        if (isEffectNotReady()) {
            return;
        }

        bytedEffectsProcess.getThirdRTCEffectManager().updateFilterIntensity(intensity);
    }

    @Override
    public void appendComposeNodes(List<String> nodes) {

        if (isEffectNotReady()) {
            return;
        }

        // Appended nodes are not cached, so an append made before readiness is lost and never
        // becomes part of mComposeNodes.
        bytedEffectsProcess.getThirdRTCEffectManager().appendComposeNodes(nodes);

    }

    @Override
    public void setSticker(String path) {
        IKLog.d("美颜_Beauty 原生 setSticker 调用 path=" + path);
        if (isEffectNotReady()) {
            return;
        }

        bytedEffectsProcess.getThirdRTCEffectManager().setStickerAbs(path);
    }

    /**
     * CLOSE_ASYNC_RENDER 为 Boolean，传 null 时不修改
     */
    @Override
    public void closeAsyncRender(Boolean isAsyncRender) {
        IKLog.i("美颜_Beauty closeAsyncRender =");
        if (isAsyncRender == null) {
            return;
        }
        CLOSE_ASYNC_RENDER = isAsyncRender;
    }

    //美颜处理层回调接口
    public interface OnCallBack {
        /**
         * Lets the processor read shared state and report failures without holding a reference to
         * this class.
         */
        boolean getBeautyFinish();

        /**
         * Receives a processor failure code, which the processor sends at most once per publish
         * session.
         */
        void trackBeautyDealFailed(int failCode);

        boolean getReturnEnable();
    }
}
