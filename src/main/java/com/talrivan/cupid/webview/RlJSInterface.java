/*
 * Bridge object whose postMessage, callable from page JavaScript, forwards each non-empty message
 * to the default EventBus as a JSCallEvent.
 */
package com.talrivan.cupid.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.talrivan.cupid.webview.model.JSCallEvent;

import org.greenrobot.eventbus.EventBus;

public class RlJSInterface {

    @JavascriptInterface
    public void postMessage(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        EventBus.getDefault().post(new JSCallEvent(str));
    }
}
