/*
 * Singleton entry point for event tracking. init builds one single-thread scheduled executor and
 * shares it among a persistence strategy, a non-real-time sender, a real-time sender built on that
 * sender, and a storage monitor, then starts a send monitor over both senders. The sendTrackData
 * overloads fill in defaults (config biz, real-time, Normal priority, md path) and all reach one
 * method. That method builds a TrackerData, drops events whose eid is in filterMap, and hands the
 * rest to the real-time or non-real-time sender. init must run first, since sends before it only
 * log an error, and after shutdown, init, setEnable and every send path return at once.
 */
package com.quavatro.cyvozo.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.data.TrackerDataFactory;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;
import com.quavatro.cyvozo.tracker.model.TrackerPriority;
import com.quavatro.cyvozo.tracker.monitor.SendMonitor;
import com.quavatro.cyvozo.tracker.monitor.StorageMonitor;
import com.quavatro.cyvozo.tracker.send.OptimizedUnrealSendStrategy;
import com.quavatro.cyvozo.tracker.send.RealTimeSendStrategy;
import com.quavatro.cyvozo.tracker.send.UnrealTimeSendStrategy;
import com.quavatro.cyvozo.tracker.send.base.SendStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.cyvozo.tracker.storage.TrackerDataStorageTrimStrategy;
import com.quavatro.cyvozo.tracker.utils.ActivityHelper;
import com.quavatro.cyvozo.tracker.utils.Hex;
import com.quavatro.cyvozo.tracker.utils.MMKVHelper;
import com.quavatro.cyvozo.tracker.utils.SessionManager;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;
import com.quavatro.cyvozo.tracker.utils.UrlHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import okhttp3.OkHttpClient;

public class Trackers {
    private static final String INITIALIZED_CHECK_TIP = "iktrack has not been initialized!";

    /**
     * Set by shutdown and never cleared in this class; init, setEnable and every send path return
     * early once it is true.
     */
    private boolean hasShutdown;
    private Context mContext;
    /**
     * Holds the wanted sending state even before init, so init can apply it to the send strategies
     * it creates later.
     */
    private boolean mEnable;
    private TrackerConfig mTrackerConfig;

    private SendMonitor mSendMonitor;
    private UnrealTimeSendStrategy mUnrealTimeSendStrategy;
    private RealTimeSendStrategy mRealTimeSendStrategy;
    private TrackerDataStorageTrimStrategy mStorageTrimStrategy;
    private TrackerDataPersistenceStrategy mDataPersistenceStrategy;

    /**
     * An event is dropped when the md_eid of its built TrackerData is a key here; only the keys
     * are checked, never the values.
     */
    public Map<String, String> filterMap = new HashMap<>();

    private Trackers() {
        this.mEnable = true;
        this.hasShutdown = false;
    }

    public static Trackers getInstance() {
        return sTrackers;
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final Trackers sTrackers = new Trackers();

    /**
     * Both fields are set together in init and never cleared here, so once this is true it stays
     * true, even after shutdown.
     */
    public synchronized boolean isInitialized() {
        return mContext != null && mTrackerConfig != null;
    }
    /**
     * 初始化接口
     *
     * @param context 上下文，不能传null，否则抛异常
     * @param config  组件配置，不能传null，否则抛异常
     */
    public synchronized void init(Context context, TrackerConfig config) {
        // After shutdown the instance cannot be initialized again.
        if (hasShutdown) {
            return;
        }

        // 对初始化参数进行检查
        checkInitArguments(context, config);

        // 当前组件已经初始化了
        if (isInitialized()) {
            // A repeated init keeps the first context and config and ignores the new ones.
            TrackerLogger.w("");
            return;
        }
        // 优先使用ApplicationContext
        Context appContext = context.getApplicationContext();
        // The application context is stored when available, so the singleton does not hold on to
        // an Activity passed in by a caller.
        if (appContext != null) {
            context = appContext;
        }

        // 初始化各成员变量
        mContext = context;
        mTrackerConfig = config;

        MMKVHelper.initMMKVIfNeed(context);

        ActivityHelper.getInstance().initIfNeed(context);
        // The network manager is only set up when the config supplies a client.
        OkHttpClient okHttpClient = config.getOkHttpClient();
        if (okHttpClient != null) {
            IKNetworkManager.getInstance().init(okHttpClient);
        }
        TrackerAtomManager.getInstance().init(context);

        SessionManager.setSessionGenerator(context, new SessionManager.SessionGenerator() {
            @Override
            public String newSession() {
                byte[] data = TrackerMd5Utils.encode(config.getCv().getBytes()).getBytes();
                String uuid = Hex.encodeHexString(data);
                String uuid2 = Hex.encodeHexString(TrackerMd5Utils.encode(UUID.randomUUID().toString().getBytes()).getBytes());
                // Each hex string must be at least 24 characters long. The id joins 16 characters
                // that depend only on config.getCv(), so they are the same for one config, with 16
                // characters from a random UUID, giving a 32-character session id.
                return uuid.substring(8, 24) + uuid2.substring(8, 24);
            }
        });

        // A single worker thread is shared by persistence, both senders and the storage monitor,
        // so their tasks never run at the same time.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r);
            thread.setName("iktracker-thread");
            // Throwables that reach this thread are logged with the thread and the full stack
            // trace.
            thread.setUncaughtExceptionHandler((t, e) ->
                    TrackerLogger.e(String.format("Thread: %s, Throwable: %s, StackTrack: %s",
                            t, e, Arrays.toString(e.getStackTrace()))));
            return thread;
        });

        // 初始化各成员策略的实现
        mStorageTrimStrategy = new TrackerDataStorageTrimStrategy();
        mDataPersistenceStrategy = new TrackerDataPersistenceStrategy(context, executor);
        mUnrealTimeSendStrategy = new OptimizedUnrealSendStrategy(executor);
        // Applies any enable state that setEnable recorded before init.
        mUnrealTimeSendStrategy.setEnable(mEnable);
        // The real-time strategy receives the non-real-time one, so it must be built after it.
        mRealTimeSendStrategy = new RealTimeSendStrategy(mUnrealTimeSendStrategy, executor);
        mRealTimeSendStrategy.setEnable(mEnable);

        // 初始化发送监控,监控两种发送策略
        mSendMonitor = new SendMonitor(new SendStrategy[]{mUnrealTimeSendStrategy, mRealTimeSendStrategy});
        mSendMonitor.startMonitor();

        // 初始化存储监控
        StorageMonitor storageMonitor = new StorageMonitor(executor);
        storageMonitor.startMonitor();

        TrackerLogger.i("");
    }

    /**
     * 对外初始化参数进行空参数统一检查
     */
    private void checkInitArguments(Context context, TrackerConfig config) {
        // Fails fast and reports which argument was null, for example "context is null: true ,
        // config is null: false".
        if (context == null || config == null) {
            throw new RuntimeException(String.format("context is null: %s , config is null: %s",
                    context == null, config == null));
        }
    }

    public synchronized void setEnable(boolean enable) {
        if (hasShutdown) {
            return;
        }

        TrackerLogger.i(String.format("iktrack %s to send track!", enable ? "enable" : "disable"));

        // Before init the strategies do not exist yet, so only mEnable is recorded here and init
        // applies it later.
        if (isInitialized()) {
            if (mUnrealTimeSendStrategy != null) {
                mUnrealTimeSendStrategy.setEnable(enable);
            }
            if (mRealTimeSendStrategy != null) {
                mRealTimeSendStrategy.setEnable(enable);
            }
        }
        mEnable = enable;
    }

    public synchronized boolean isEnable() {
        return mEnable;
    }
    /**
     * 关闭接口
     */
    public void shutdown() {
        // setEnable has to run before hasShutdown is set, because it returns at once when the flag
        // is already true and the strategies would then stay enabled.
        setEnable(false);
        hasShutdown = true;

        //关闭发送监控
        if (mSendMonitor != null) {
            mSendMonitor.stopMonitor();
        }
    }
    /**
     * 发送打点数据，对象的类必须标注@Track
     */
    public void sendTrackData(Object dataBean) {
        if (hasShutdown) {
            return;
        }

        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }

        // dataBean must not be null, because getClass on null throws a NullPointerException.
        Class<?> clz = dataBean.getClass();
        // A missing @Track annotation throws an exception, while a send before init only logs an
        // error.
        if (!clz.isAnnotationPresent(Track.class)) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }

        Track annotation = clz.getAnnotation(Track.class);
        if (annotation == null) {
            return;
        }
        // Event id, type, real-time flag, priority and md path all come from the annotation, and
        // biz comes from the config.
        sendTrackData(dataBean, mTrackerConfig.getBiz(), annotation.md_eid(), annotation.md_etype().getName(), annotation.isRealTime(),annotation.md_priority(),annotation.needMdPath());
    }

    public void sendTrackData(Object dataBean, String eid, String etype) {
        // Defaults to real-time sending.
        sendTrackData(dataBean, eid, etype, true);
    }

    public void sendTrackData(Object dataBean, String eid, String etype, boolean isRealTime) {
        if (hasShutdown) {
            return;
        }

        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }

        // Uses Normal priority and keeps the md path.
        sendTrackData(dataBean, mTrackerConfig.getBiz(), eid, etype, isRealTime, TrackerPriority.Normal, true);
    }

    /**
     * 使用配置中的biz发送打点数据
     */
    public void sendTrackData(Object dataBean, String eid, String etype, boolean isRealTime, TrackerPriority priority, boolean needMdPath) {
        if (hasShutdown) {
            return;
        }

        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }

        sendTrackData(dataBean, mTrackerConfig.getBiz(), eid, etype, isRealTime, priority,needMdPath);
    }

    public void sendTrackData(Object dataBean, String biz, String eid, String etype, boolean isRealTime) {
        sendTrackData(dataBean, biz, eid, etype, isRealTime, TrackerPriority.Normal, true);
    }
    public void sendTrackData(Object dataBean, String biz, String eid, String etype, boolean isRealTime, TrackerPriority priority, boolean needMdPath) {
        if (hasShutdown) {
            return;
        }

        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }
        // Joins biz and eid: biz "live" with eid "click" gives "live_click", and a null or empty
        // biz gives just "click".
        if (!TextUtils.isEmpty(biz)) {
            biz = biz + "_" + eid;
        } else {
            biz = eid;
        }

        TrackerData trackerData = TrackerDataFactory.createTrackData(dataBean
                , biz, etype, needMdPath);

        // The factory may return null, and then the event is dropped without a log entry.
        if (trackerData == null) {
            return;
        }

        // Compares the md_eid that the factory put into the built data, not the raw eid argument.
        if (filterMap.containsKey(trackerData.md_eid)) {
            return;
        }

        // A single event is wrapped in a one-element array because the strategies take batches.
        sendTrackData(new TrackerData[]{trackerData}, isRealTime, priority);
    }

    private void sendTrackData(TrackerData[] datas, boolean isRealTime, TrackerPriority priority) {
        if (hasShutdown) {
            return;
        }

        if (!isInitialized()) {
            TrackerLogger.e(INITIALIZED_CHECK_TIP);
            return;
        }

        // The third argument is passed as null on both paths.
        if (isRealTime) {
            mRealTimeSendStrategy.send(datas, priority, null);
        } else {
            mUnrealTimeSendStrategy.send(datas, priority, null);
        }
    }
    /**
     * 当前app是否在后台运行
     */
    public boolean isBackground() {
        return ActivityHelper.getInstance().isBackground();
    }

    public TrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取发送监控实例
     */
    public SendMonitor getSendMonitor() {
        return mSendMonitor;
    }

    /**
     * 获取数据持久化策略实例
     */
    public TrackerDataPersistenceStrategy getTrackerDataPersistenceStrategy() {
        return mDataPersistenceStrategy;
    }

    /**
     * 获取数据存储裁剪策略实例
     */
    public TrackerDataStorageTrimStrategy getTrackerDataStorageTrimStrategy() {
        return mStorageTrimStrategy;
    }


    /**
     * @deprecated use {@link UrlHelper#makeUrl(String, Map[])}
     */
    @Deprecated
    @SafeVarargs
    public final String makeUrl(String url, Map<String, String>... params) {
        return UrlHelper.makeUrl(url, params);
    }

}
