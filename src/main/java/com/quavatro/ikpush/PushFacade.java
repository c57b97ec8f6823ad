/*
 * Keeps one shared instance that holds the application, the app-supplied PushConfig and the
 * registered listeners, and passes each lifecycle call to six push loaders in list order. init
 * must run first, because every other call hands mContext to the loaders and registerByDeviceId
 * reads mPushConfig. Device registration waits for a non-empty smid: when none is ready, one
 * scheduled thread polls every 2 seconds. The smidTimerService field, guarded by the instance
 * monitor, allows at most one poller and is cleared once registration runs or unRegisterByDeviceId
 * is called.
 */
package com.quavatro.ikpush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.platform.honour.HonorPushLoader;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.inke.InKePushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;
import com.quavatro.ikpush.register.RegisterHelper;
import com.quavatro.ikpush.track.PushTrackers;
import com.quavatro.cyvozo.logger.IKLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushFacade {

    /**
     * Created eagerly when the class loads; with the private constructor, this is the only
     * instance.
     */
    private static PushFacade gInstance = new PushFacade();

    private Application mContext;
    private PushConfig mPushConfig;

    /**
     * CopyOnWriteArrayList lets handlers iterate over the listeners while others are added or
     * removed, without a ConcurrentModificationException; each loop sees a snapshot.
     */
    private List<PushListener> mPushListeners = new CopyOnWriteArrayList<>();

    /// 推送通道
    private List<PushLoader> mPushLoaders = Collections.unmodifiableList(Arrays.asList(
            new HuaWeiPushLoader(),
            new HonorPushLoader(),
            new MiPushLoader(),
            new OppoPushLoader(),
            new VIVOPushLoader(),
            new InKePushLoader()
    ));

    private PushFacade() {

    }

    public static PushFacade getInstance() {
        return gInstance;
    }

    /**
     * Context and config are stored before the loaders run, since the loaders and later calls read
     * them through this instance.
     */
    public void init(Application context, PushConfig pushConfig) {
        mContext = context;
        mPushConfig = pushConfig;

        // Notification channels exist only from API 26 (O), so the config's channel setup is
        // skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                pushConfig.createNotificationChannel(notificationManager);
            }
        }

        PushTrackers.sendPushSwitchStatus(context);

        for (PushLoader loader : mPushLoaders) {
            loader.init(context);
        }
    }

    /**
     * Every loader gets the same userId; unlike logout, RegisterHelper is not called here.
     */
    public void registerWhenLogin(int userId) {

        for (PushLoader loader : mPushLoaders) {
            loader.register(mContext, userId);
        }
    }

    public void unRegisterWhenLogout(int userId) {
        for (PushLoader loader : mPushLoaders) {
            loader.unRegister(mContext, userId);
        }
        // RegisterHelper.unRegister runs only after every loader has unregistered.
        RegisterHelper.unRegister(mContext, userId);
    }

    /**
     * Uses the same monitor as the polling task and unRegisterByDeviceId, so checking and setting
     * smidTimerService cannot interleave.
     */
    public synchronized void registerByDeviceId() {

        if(PushFacade.getInstance().getPushConfig() == null){
            IKLog.d("PushFacade","registerByDeviceId getPushConfig() is null");
            return;
        }

        String smid = PushFacade.getInstance().getPushConfig().getSmid();
        IKLog.d("PushFacade","registerByDeviceId smid:" + smid);

        if (TextUtils.isEmpty(smid)) {
            if (smidTimerService != null) {
                IKLog.d("PushFacade","registerByDeviceId smidTimerService has run");
                return;
            }

            // poll every 2 seconds until the smid is available
            final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
            smidTimerService = timer;
            // The first check runs at once, with no initial delay; for example, if smid appears
            // after 3 seconds, checks run at 0, 2 and 4 seconds, and registration happens at 4.
            timer.scheduleAtFixedRate(() -> {
                synchronized (this) {
                    // The identity check makes a tick from a timer that has already been replaced
                    // or cleared do nothing, even if it was waiting for the lock.
                    if (smidTimerService == timer
                            && !TextUtils.isEmpty(PushFacade.getInstance().getPushConfig().getSmid())) {
                        realRegisterByDeviceId();
                    }
                }
            },0,2, TimeUnit.SECONDS);

        } else {
            realRegisterByDeviceId();
        }


    }


    /**
     * Always called with the instance monitor held, either from registerByDeviceId or from the
     * polling task's synchronized block.
     */
    private void realRegisterByDeviceId(){

        IKLog.d("PushFacade","realRegisterByDeviceId");

        if (smidTimerService != null) {
            // shutdown stops future ticks without waiting, so it can be called from inside the
            // timer's own running task.
            smidTimerService.shutdown();
            smidTimerService = null;
        }

        for (PushLoader loader : mPushLoaders) {
            loader.registerByDeviceId(mContext);
        }
    }


    private ScheduledExecutorService smidTimerService;

    public synchronized void unRegisterByDeviceId() {
        IKLog.d("PushFacade","unRegisterByDeviceId");
        // Cancels a pending poller first, so a smid that arrives later cannot register again after
        // this unregister.
        if (smidTimerService != null) {
            smidTimerService.shutdown();
            smidTimerService = null;
        }
        for (PushLoader loader : mPushLoaders) {
            loader.unRegisterByDeviceId(mContext);
        }

        RegisterHelper.unRegisterByDeviceId(mContext);
    }

    public void registerPushListener(PushListener listener) {
        mPushListeners.add(listener);
    }

    public void unRegisterPushListener(PushListener listener) {
        mPushListeners.remove(listener);
    }

    /**
     * Returns the live list itself, not a copy; the message handlers iterate over it directly.
     */
    public List<PushListener> getPushListeners() {
        return mPushListeners;
    }

    public PushConfig getPushConfig() {
        return mPushConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public interface PushConfig {

        // 向 AppServer 注册 token url
        String getRegisterUrl();

        String getDeviceRegisterUrl();

        /**
         * 获取设备smid
         * @return string
         */
        String getSmid();

        // 应用 appName
        String getAppName();

        // 适配 8.0 的渠道
        void createNotificationChannel(NotificationManager manager);

        Map<String,String> getAtomMap();
    }
}
