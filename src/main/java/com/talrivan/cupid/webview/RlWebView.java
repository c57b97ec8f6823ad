package com.talrivan.cupid.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of RlH5Activity's layout.
 */
public class RlWebView extends WebView {
    public RlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
