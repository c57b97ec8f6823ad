/*
 * Hosts one web page in a full-screen WebView, set up from parameters passed in the launch Intent.
 * openLink packs an H5ActivityParams under WEBKIT_PARAMS. onCreate reads the title-bar and
 * status-bar choices from it before building the window. initView then finds the views, and
 * setData configures the WebView clients, settings and JS bridge and loads the URL; missing params
 * or URL finish the activity. Navigation passes through an inner WebViewClient that hands payment
 * app links to the system, and the activity listens on the default EventBus between onCreate and
 * onDestroy for events that finish it, load a URL or run JavaScript.
 */
package com.talrivan.cupid.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrivan.cupid.CupidConfig;
import com.talrivan.cupid.R;
import com.talrivan.cupid.webview.model.H5ActivityParams;
import com.talrivan.cupid.webview.model.RlEvaluateJSEvent;
import com.talrivan.cupid.webview.model.RlFinishEvent;
import com.talrivan.cupid.webview.model.RlPayStatusEvent;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.base.utils.text.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the back button, the right-side controls and the reload
 * placeholder; onClick gives behaviour only to back and the placeholder.
 */
public class RlH5Activity extends Activity implements View.OnClickListener {

    private static final String TAG = RlH5Activity.class.getSimpleName();

    private boolean needShowTitleBar; // 是否显示导航栏
    private TextView txt_title;
    private RlWebView webView;
    private View loading_nocontent;
    private ImageButton back;
    private TextView right_txt;
    private ImageButton rightBtn;

    /**
     * Launch parameters, read from the same Intent extra in both extractParams and setData; they
     * must hold a non-empty url or the activity finishes.
     */
    private H5ActivityParams mParams;
    /**
     * Set only when an RlFinishEvent closes the page, so finish() skips the slide-out exit
     * animation.
     */
    private boolean finishByCode;
    private boolean fitSystemUI;//是否要状态栏预留地。
    private boolean needToFresh;//是否需要通知刷新页面

    /**
     * The params are serialized into the extras under WEBKIT_PARAMS, the key both readers look up.
     * Starting an activity from a non-Activity context, such as an Application context, needs
     * FLAG_ACTIVITY_NEW_TASK, hence the check.
     */
    public static void openLink(Context context, H5ActivityParams updateInfo) {
        Intent webIntent = new Intent(context, RlH5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBKIT_PARAMS", updateInfo);
        webIntent.putExtras(bundle);

        if (!(context instanceof Activity)) {
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(webIntent);
    }

    /**
     * Must run after setContentView, since every findViewById result here is used without a null
     * check, and after extractParams, which sets needShowTitleBar. Ends by calling setData to
     * configure and load the page.
     */
    private void initView() {
        findViewById(R.id.title_bar).setVisibility(needShowTitleBar ? View.VISIBLE : View.GONE);
        loading_nocontent = findViewById(R.id.loading_nocontent);
        loading_nocontent.setOnClickListener(this);
        txt_title = (TextView) findViewById(R.id.title);
        txt_title.setText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from API 21; 1.5dp is converted to pixels for the current
            // screen density.
            findViewById(R.id.title_bar).setElevation(AndroidUnit.DP.toPx(1.5f));
        }

        back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        right_txt = (TextView) findViewById(R.id.right_txt);
        right_txt.setOnClickListener(this);

        rightBtn = (ImageButton) findViewById(R.id.rbtn);
        rightBtn.setOnClickListener(this);

        // The cast requires the layout's webview element to be an RlWebView.
        webView = (RlWebView) findViewById(R.id.webview);
        setData();
    }

    /**
     * Reads the params again and, if they carry a URL, sets up the WebView and loads it; otherwise
     * finishes. The WebViewClient is built once and kept in webViewClient. A new RlWebChromeClient
     * is created on each call and replaces the one that the result callbacks forward to.
     */
    private void setData() {
        Intent intent = getIntent();
        boolean error = true;
        if (null != intent && null != intent.getExtras()) {
            mParams = (H5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");

            if (null != mParams && !StringUtils.isEmpty(mParams.url)) {
                updateTitle();
                error = false;
                // Clearing the view and history first makes back navigation start from this URL.
                webView.clearView();
                webView.clearHistory();
                if (null == webViewClient) {
                    webView.setWebViewClient(webViewClient = new WebViewClient() {
                        // URL of the most recent page start, compared against overriding requests
                        // below.
                        private String startUrl;
                        // Referer sent to one payment host, chosen by CupidConfig.isTestEnv().
                        String referer = CupidConfig.isTestEnv() ? "https://testh5.app.example/" : "https://h5.app.example/";

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            startUrl = url;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Refreshes the title bar once the page has a document title to fall
                            // back on.
                            updateTitle();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(final WebView v, String url) {
                            // Payment app schemes are handed to the system, and the WebView does
                            // not navigate.
                            if (shouldInterceptPayUrl(v, url)) {
                                return true;
                            }

                            // For URLs containing this payment host, the load is redone with an
                            // explicit Referer header, and returning true cancels the original
                            // navigation.
                            if (url.contains("https://wx.tenpay.com")) {
                                Map<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("Referer", referer);
                                v.loadUrl(url, extraHeaders);
                                return true;
                            }
                            // Below API 21 the URL is loaded explicitly and false is returned,
                            // which lets the WebView continue its own navigation as well.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                v.loadUrl(url);
                                return false;
                            }

                            // A request for the URL whose load just started is reloaded through
                            // loadUrl and consumed; for example, with startUrl a.html, a
                            // navigation back to a.html calls loadUrl("a.html") and returns true.
                            if (startUrl != null && startUrl.equals(url)) {
                                v.loadUrl(url);
                                return true;
                            }

                            return super.shouldOverrideUrlLoading(v, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                            return shouldOverrideUrlLoading(v, request.getUrl().toString());
                        }
                    });
                }

                // Set again on every setData call, reusing the single client.
                webView.setWebViewClient(webViewClient);

                // The chrome client needs the activity to start pickers and to add full-screen
                // views.
                webWebChromeClient = new RlWebChromeClient(this, webView);
                webView.setWebChromeClient(webWebChromeClient);

                // JavaScript is needed by the page, by the LXFlutter bridge and by the javascript:
                // URL sent from onResume.
                webView.getSettings().setJavaScriptEnabled(true);
                loading_nocontent.setVisibility(View.GONE);
                // The placeholder is hidden before loading; completeUrl returns the params URL
                // unchanged.
                webView.loadUrl(completeUrl());

                //设置背景为透明
                webView.setBackgroundColor(Color.TRANSPARENT);
                // Exposes RlJSInterface to page scripts as LXFlutter; its postMessage calls reach
                // the EventBus as JSCallEvent.
                webView.addJavascriptInterface(new RlJSInterface(), "LXFlutter");
                webView.getSettings().setAllowFileAccess(false);

                // Applies further file-URL and mixed-content settings.
                enableCrossDomain(webView.getSettings());
                webView.getSettings().setSavePassword(false);
            }
        }

        if (error) {
            finish();
        }
    }

    /**
     * Turns off JavaScript access from file URLs and sets mixed content to compatibility mode. It
     * does this first through direct calls guarded by API level, then again through reflection by
     * method name. getMethod throws NoSuchMethodException for a missing method, and the catch then
     * ends the sequence, skipping the remaining reflective calls.
     */
    public void enableCrossDomain(WebSettings webSettings) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            Class<?> clazz = webSettings.getClass();
            Method method = clazz.getMethod("setMixedContentMode", int.class);
            if (method != null) {
                method.invoke(webSettings, WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(webSettings, false);
            }
            method = clazz.getMethod("setAllowFileAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(webSettings, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the params URL as given; this is the single place the load target is decided.
     */
    private String completeUrl() {
        String link = mParams.url;
        return link;
    }

    /**
     * Created once in setData and reused on later calls.
     */
    private WebViewClient webViewClient;
    /**
     * Current chrome client; onActivityResult, onRequestPermissionsResult and onDestroy forward to
     * it when it is set.
     */
    private RlWebChromeClient webWebChromeClient;

    /**
     * Returns true only when the URL uses one of the two payment app schemes and startActivity
     * succeeded. If no app handles the scheme, startActivity throws, the exception is swallowed
     * and false is returned, so the URL falls through to the other rules in
     * shouldOverrideUrlLoading.
     */
    private boolean shouldInterceptPayUrl(WebView view, String url) {
        boolean isIntercept = false;
        try {
            if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                isIntercept = true;
            }
        } catch (Exception e) {
        }
        return isIntercept;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // extractParams fills fitSystemUI and needShowTitleBar, which the window setup and
        // initView below read; on bad params it calls finish, but onCreate still continues.
        extractParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // With fitSystemUI, the layout stays below a white status bar with dark icons.
            // Otherwise content draws under a transparent status bar and behind the navigation
            // area.
            if (fitSystemUI) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                // The three flags are separate bits, so adding them gives the same value as OR-ing
                // them.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN + View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION + View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // Pairs with unregister in onDestroy; the three @Subscribe handlers below receive events
        // only in between.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        setProgressBarVisibility(false);

        setContentView(R.layout.rl_activity_main_web);
        // The enter animation slides in from the right, and 0 gives the previous screen no exit
        // animation.
        overridePendingTransition(R.anim.rl_slide_right_in, 0);

        initView();

    }

    /**
     * Reads only the display flags needed before the layout is built. A missing Intent, extras or
     * params, or an empty URL, leaves error true and finishes.
     */
    private void extractParams() {
        Intent intent = getIntent();
        boolean error = true;
        if (null != intent && null != intent.getExtras()) {
            mParams = (H5ActivityParams) intent.getSerializableExtra("WEBKIT_PARAMS");
            if (null != mParams && !StringUtils.isEmpty(mParams.url)) {
                needShowTitleBar = mParams.needShowNativeTitleBar;
                fitSystemUI = mParams.fitSystemUI;
                error = false;
            }
        }
        if (error) {
            finish();
        }
    }

    /**
     * Looks up the page stack manager by class name through reflection, so the class need not be
     * on the compile classpath; any failure is only logged.
     */
    private void pushPageStack() {
        try {
            Class pageStackManager = Class.forName("com.quavatro.cyvozo.mechanism.aspect.PageStackManager");
            Object instance = pageStackManager.getMethod("getInstance").invoke(null);
            pageStackManager.getMethod("push", Object.class).invoke(instance, this);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    private void popPageStack() {
        try {
            Class pageStackManager = Class.forName("com.quavatro.cyvozo.mechanism.aspect.PageStackManager");
            Object instance = pageStackManager.getMethod("getInstance").invoke(null);
            pageStackManager.getMethod("pop", Object.class).invoke(instance, this);
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Walks the WebView history first and closes the activity only when there is nothing to go
     * back to. webView is null after clearWebView, so back then goes straight to the default.
     */
    @Override
    public void onBackPressed() {
        try {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needToFresh starts false, so the first resume after creation skips this call. After any
        // pause, the next resume calls the page's sendInkeJsInfo with the
        // pageWillAppearNeedRefresh action and then resets the flag.
        if (needToFresh) {
            webView.loadUrl("javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')");
        }
        needToFresh = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        needToFresh = true;// 设置每次onPasue后，WebView再显示则需要刷新
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through onBackPressed so that history navigation
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are forwarded so the chrome client can answer the page's pending file
        // callback.
        if (null != webWebChromeClient) {
            webWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage permission results go to the chrome client, which opens the picker when the
        // permission is granted.
        if (null != webWebChromeClient) {
            webWebChromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) { //返回
            onBackPressed();
        }
        if (id == R.id.loading_nocontent) { // 加载失败时重新加载
            if (webView != null) {
                // Tapping the placeholder reloads the WebView's original URL.
                webView.loadUrl(webView.getOriginalUrl());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is skipped when the finish came from RlFinishEvent.
        overridePendingTransition(0, finishByCode ? 0 : R.anim.rl_slide_right_out);
        // Runs on every finish, including the early one from extractParams before initView, when
        // webView is still null and clearWebView skips its work.
        clearWebView();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(RlFinishEvent event) {
        finishByCode = true;
        finish();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(RlPayStatusEvent event) {
        if (null != webView) {
            // event.data goes straight to loadUrl, so it may be a page URL or a javascript: URL.
            webView.loadUrl(event.data);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(RlEvaluateJSEvent event) {
        if (null != webView) {
            // evaluateJavascript needs API 19; the returned string is only logged.
            webView.evaluateJavascript(event.jsCode, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    IKLog.info("js call result:" + value);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the chrome client's activity so that its result and custom-view handlers return
        // early afterwards.
        if (null != webWebChromeClient) {
            webWebChromeClient.dispose();
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Clears state and caches, pauses and destroys the WebView, then drops the reference so later
     * handlers see null. Errors are logged, not thrown, so finish() completes.
     */
    private void clearWebView() {
        try {
            if (null != webView) {
                webView.clearAnimation();
                webView.clearChildFocus(webView);
                webView.clearDisappearingChildren();
                webView.clearFocus();
                webView.clearFormData();
                webView.clearHistory();
                webView.clearMatches();
                webView.clearSslPreferences();
                webView.clearView();
                webView.clearCache(true);
                webView.onPause();
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Called from setData and onPageFinished, and returns early before the views exist or after
     * the WebView is destroyed. With onlyShowBack, the back button shows and the title is hidden.
     * Otherwise the params title wins over the page's document title, and if both are empty the
     * title view is left as it was. The right image button is hidden in both branches.
     */
    private void updateTitle() {
        if (null == txt_title) return;
        if (null == webView) return;
        if (mParams.onlyShowBack) {
            back.setVisibility(View.VISIBLE);
            txt_title.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
            return;
        }

        String paramTitle = mParams.title;
        if (TextUtils.isEmpty(paramTitle)) {
            paramTitle = webView.getTitle();
        }
        if (!TextUtils.isEmpty(paramTitle)) {
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(paramTitle);
        }

        rightBtn.setVisibility(View.GONE);
    }
}
