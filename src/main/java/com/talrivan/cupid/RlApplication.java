/*
 * Application class that installs MultiDex, then, in the main process only, sets GlobalContext,
 * runs RlLauncher.onAppCreate and registers a memory observer. Other processes skip all of that.
 */
package com.talrivan.cupid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.talrivan.cupid.utils.RlProcessUtil;
import com.talrivan.cupid.utils.Tracer;
import com.quavatro.cyvozo.base.utils.GlobalContext;

import io.flutter.app.FlutterApplication;
import io.rong.common.SystemUtils;

public class RlApplication extends FlutterApplication {
    private static final String TAG = "MyApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before classes from secondary dex files
        // are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
        // Secondary processes return here, so nothing below runs in them.
        if (!RlProcessUtil.isMainProcess(getApplicationContext())) {
            return;
        }
        Tracer.methodIn("MyApplication:onCreate");
        GlobalContext.setAppContext(this);
        GlobalContext.setApplication(this);
        RlLauncher.onAppCreate();
        registerMemoryCallback();
        Tracer.methodOut();

    }

    private void registerMemoryCallback() {
        String currentProcessName = SystemUtils.getCurrentProcessName(this);
        String packageName = this.getPackageName();
        if (!TextUtils.isEmpty(currentProcessName) && !TextUtils.isEmpty(packageName)) {
            // RlMemoryObserver is registered only when the current process name equals the package
            // name; if either string is empty, registration is skipped.
            if (packageName.equals(currentProcessName)) {
                registerComponentCallbacks(new RlMemoryObserver());
            }
        }
    }

}
