/*
 * ContentObserver that re-reads the changed value through the Application's content resolver when
 * the developer-options or ADB setting changes. The URIs it compares against are the same ones
 * RlDevCheck registers. Only the two-argument constructor sets application, which onChange
 * dereferences. The values read are kept only in local variables.
 */
package com.talrivan.cupid.aitiblack;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

class RlDevContentObserver extends ContentObserver {

    Application application;

    public RlDevContentObserver(Handler handler) {
        super(handler);
    }

    public RlDevContentObserver(Application application, Handler handler) {
        super(handler);
        this.application = application;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        if (uri.equals(Settings.Global.getUriFor(Settings.Global.DEVELOPMENT_SETTINGS_ENABLED))) {
            int flag = Settings.Secure.getInt(application.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
        } else if (uri.equals(Settings.Global.getUriFor(Settings.Global.ADB_ENABLED))) {
            int flag = Settings.Secure.getInt(application.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        }
    }

}
