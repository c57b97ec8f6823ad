package com.talrivan.cupid.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.quavatro.ikpush.PushFacade;
import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.R;
import com.talrivan.cupid.RlTrackerArgumentsManager;

import java.util.Map;

import galvimex.talrivan_push.GalviMexPlugin;

/**
 * The app's push settings: the register URLs on the push domain (the release or the test domain,
 * or the one stored under {@link #DOMAIN_KEY} in the app's preferences), the device's smid, the
 * common parameters of the atom model, and the notification channels that calls and messages post to.
 */
public class RlPushConfig implements PushFacade.PushConfig {
    public static final String DOMAIN_KEY = "push_api_domain";
    private static final PreferenceStore.StringStore sDomain = PreferenceStore.ofString(DOMAIN_KEY, "");

    private final Context context;

    public RlPushConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    private String domain() {
        String domain = sDomain.get();
        if (!TextUtils.isEmpty(domain)) {
            return domain;
        }
        return CupidConfig.isTestEnv() ? GalviMexPlugin.DEV_DOMAIN : GalviMexPlugin.RELEASE_DOMAIN;
    }

    @Override
    public String getRegisterUrl() {
        return domain() + GalviMexPlugin.REGISTER_PATH;
    }

    @Override
    public String getDeviceRegisterUrl() {
        return domain() + GalviMexPlugin.REGISTER_DEVICE_PATH;
    }

    @Override
    public String getSmid() {
        return RlTrackerArgumentsManager.getInstance().getSmid();
    }

    @Override
    public String getAppName() {
        return ForegroundService.getAppName(context);
    }

    /**
     * Call notifications post to LXVideoCall (107805 on Xiaomi), message notifications to
     * LXMsgArrive (107804 on Xiaomi).
     */
    @Override
    public void createNotificationChannel(NotificationManager manager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String call = context.getString(R.string.push_channel_call);
        String msg = context.getString(R.string.push_channel_msg);
        manager.createNotificationChannel(new NotificationChannel("LXVideoCall", call, NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel("107805", call, NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel("LXMsgArrive", msg, NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel("107804", msg, NotificationManager.IMPORTANCE_HIGH));
    }

    @Override
    public Map<String, String> getAtomMap() {
        return AtomManager.getInstance().getAtomModel().toMap();
    }
}
