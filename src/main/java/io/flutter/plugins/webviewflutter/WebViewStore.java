/*
 * Keeps one process-wide map of webviews flagged in use (true) or idle (false), created lazily
 * through a holder class; callers put, get an idle view, and remove.
 */
package io.flutter.plugins.webviewflutter;

import java.util.HashMap;

public class WebViewStore {
  // map记录webView是否被调用，true表示被使用，false表示闲置。
  private HashMap<InputAwareWebView, Boolean> webViewWithUseStatus;

  private WebViewStore() {
    webViewWithUseStatus = new HashMap<>();
  }

  private static class WebViewStoreHolder {
    private static WebViewStore INSTANCE = new WebViewStore();
  }

  public static WebViewStore getInstance() {
    return WebViewStoreHolder.INSTANCE;
  }

  public void put(InputAwareWebView webView, boolean isUsed) {
    webViewWithUseStatus.put(webView, isUsed);
  }

  /**
   * Returns the last idle view in HashMap iteration order, or null if none is idle; the flag is
   * not changed, so callers must put it back as true.
   */
  public InputAwareWebView get() {
    InputAwareWebView availableWebview = null;
    for (InputAwareWebView webView : webViewWithUseStatus.keySet()) {
      if (webViewWithUseStatus.get(webView) == false) {
        availableWebview = webView;
      }
    }
    return availableWebview;
  }

  public void remove(InputAwareWebView webView) {
    if (webView != null) {
      webViewWithUseStatus.remove(webView);
    }
  }
}
