/*
 * Entry activity that shows a full-screen privacy prompt when consent is still needed, and
 * otherwise forwards straight to MainActivity. On confirm it records consent, runs
 * RlLauncher.onAppCreate and forwards. On cancel the prompt is shown again until the third cancel,
 * which exits the process. Forwarding copies the incoming intent's filter fields, extras and data
 * onto an intent for MainActivity, then finishes this activity.
 */
package com.talrivan.cupid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.cupid.push.HuaweiBadgeUtils;
import com.talrivan.cupid.utils.RlPrivacyUtils;
import com.talrivan.cupid.utils.Tracer;

public class LauncherActivity extends Activity {

    /**
     * Number of times the prompt has been cancelled; the cancel handler reads it to decide when to
     * exit.
     */
    int repeatCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is set, which is why the window setup comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        Tracer.methodIn("LauncherActivity:onCreate");
        Tracer.enableStartup();
        // The badge count is cleared on every launch, before the privacy decision is made.
        HuaweiBadgeUtils.clearBadgeNumber(this);
        // Prompts only when consent has not been recorded and RlPrivacyUtils reports that a check
        // is required.
        if (!RlPrivacyUtils.isAgreed() && RlPrivacyUtils.shouldCheckPrivacyAgreed(this)) {
            showPrivateRecommendDialog();
        } else {
            startMainActivity();
        }
        Tracer.methodOut();
    }

    private void showPrivateRecommendDialog() {
        Tracer.methodIn("LauncherActivity:showPrivateRecommendDialog");
        RlPrivacyDialog tipDialog = new RlPrivacyDialog(this);
        tipDialog.setOnConfirmListener(new RlPrivacyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                Tracer.methodIn("LauncherActivity:PrivateRecommendDialogConfirm");
                RlPrivacyUtils.setAgreed();
                // The same call RlApplication.onCreate makes, run here once consent is given.
                RlLauncher.onAppCreate();
                startMainActivity();
                Tracer.methodOut();
            }

            @Override
            public void onCancel(Dialog dialog) {
                repeatCount ++;
                // Trace: cancels 1 and 2 re-show the prompt with setRepeat(1) and setRepeat(2);
                // cancel 3 raises the count to 3 and exits.
                if( repeatCount > 2) {
                    // 如果重试了就只能退出了。
                    System.exit(0);
                } else {
                    tipDialog.dismiss();
                    tipDialog.setRepeat(repeatCount);
                    tipDialog.show();
                }
            }
        });
        // Showing the prompt is guarded so that a failure is printed instead of crashing the
        // launch; in that case the activity stays on screen without forwarding.
        try {
            tipDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Tracer.methodOut();
    }

    private void startMainActivity() {
        Intent mIntent = getIntent();
        Intent intent;
        if (mIntent != null) {
            // cloneFilter copies action, data, type, categories and component but not extras,
            // hence the separate putExtras; setClass then retargets the intent to MainActivity.
            intent = mIntent.cloneFilter();
            if (mIntent.getExtras() != null) {
                intent.putExtras(mIntent.getExtras());
            }
            intent.setData(mIntent.getData());
            intent.setClass(this, MainActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // No transition animation is played, and finish keeps this activity off the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
