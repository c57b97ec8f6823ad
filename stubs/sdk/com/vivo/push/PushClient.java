// Stand-in for the vivo push SDK's PushClient (com.vivo.push), which no public registry serves.
// Push is supported where the device has the vivo push service app installed. The push service
// delivers the regId to the app's OpenClientPushMessageReceiver, which keeps it for getRegId.
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.vivo.push.util.VivoPushException;

public class PushClient {
    static final String SERVICE_PACKAGE = "com.vivo.pushservice";

    private static PushClient sInstance;
    /** Set by OpenClientPushMessageReceiver when the push service delivers a regId. */
    public static String sRegId;

    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void initialize() throws VivoPushException {
        if (!isSupport()) {
            throw new VivoPushException("vivo push is not supported on this device");
        }
        initialized = true;
    }

    public String getRegId() {
        return sRegId;
    }

    /** Turns push on; 0 when initialized, 1 when initialize has not run. */
    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(initialized ? 0 : 1);
        }
    }
}
