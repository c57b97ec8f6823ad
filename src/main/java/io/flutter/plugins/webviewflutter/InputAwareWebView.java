package io.flutter.plugins.webviewflutter;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view kept by WebViewStore.
 */
public class InputAwareWebView extends WebView {
    public InputAwareWebView(Context context) {
        super(context);
    }
}
