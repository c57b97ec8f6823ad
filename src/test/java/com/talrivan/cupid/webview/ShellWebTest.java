/*
 * Tests RlH5Activity, the in-app web page, both as Dart drives it over the webview channel and as
 * intents start it directly. The first test starts the shell app and plays Dart with DartCalls. It
 * checks canLaunch, launch, page messages going to Dart, evaluateJavascript and closeWebView. The
 * other tests build the page through page(url) with H5ActivityParams under WEBKIT_PARAMS. They
 * exercise the view's web and chrome clients, pause and resume, back handling, a missing address
 * and image choosing. The web view's shadow records loaded URLs, evaluated scripts and goBack
 * calls, and the assertions read those records.
 */
package com.talrivan.cupid.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrivan.cupid.R;
import com.talrivan.cupid.ShellApp;
import com.talrivan.cupid.testing.DartCalls;
import com.talrivan.cupid.webview.model.H5ActivityParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;

/** The in-app web page: opened from Dart and from the consent's links, talking with both. */
@RunWith(RobolectricTestRunner.class)
public class ShellWebTest {
    /**
     * Channel name for both the calls from Dart and the messages the page sends back to Dart.
     */
    private static final String WEB = "plugins.yitaorelian.com/webview";

    @Test
    public void dartOpensAPageThatTalksBothWaysAndClosesIt() {
        ShellApp.start();
        DartExecutor dart = ShellApp.dart();
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://h5.app.example/event";
        // An https address can be opened, but a weixin: scheme cannot.
        assertEquals(true, DartCalls.call(dart, WEB, "canLaunch", ShellApp.args("url", url)));
        assertEquals(false, DartCalls.call(dart, WEB, "canLaunch", ShellApp.args("url", "weixin://pay")));
        // launch replies true and starts the page; the options ask for the native title bar and no
        // system-UI fitting.
        assertEquals(true, DartCalls.call(dart, WEB, "launch", ShellApp.args("url", url, "title", "活动",
                "needAtom", false, "needShowNativeTitleBar", true, "fitSystemUI", false)));
        // The intent launch started is used to build the page, so the parameters Dart passed
        // arrive as they would on a device.
        Intent open = shadowOf(app).getNextStartedActivity();
        RlH5Activity page = Robolectric.buildActivity(RlH5Activity.class, open).setup().get();
        RlWebView view = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar).getVisibility());
        assertEquals("活动", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The no-content placeholder stays hidden while a page loads.
        assertEquals(View.GONE, page.findViewById(R.id.loading_nocontent).getVisibility());

        ((RlJSInterface) shadowOf(view).getJavascriptInterface("LXFlutter")).postMessage("{\"action\":\"share\"}");
        // Text the page posts through the LXFlutter interface reaches Dart as
        // javascriptChannelMessage, with the text under "message"; awaitSent waits because the
        // forwarding goes through the main looper.
        DartExecutor.ToDart toDart = DartCalls.awaitSent(dart, WEB, 1).get(0);
        assertEquals("javascriptChannelMessage", toDart.method);
        assertEquals("{\"action\":\"share\"}", ((Map<?, ?>) toDart.payload).get("message"));

        // evaluateJavascript replies null and runs the code in the view.
        assertNull(DartCalls.call(dart, WEB, "evaluateJavascript", Collections.singletonMap("jscode", "onShare(1)")));
        assertEquals("onShare(1)", shadowOf(view).getLastEvaluatedJavascript());

        // closeWebView replies with an empty string and finishes the page.
        assertEquals("", DartCalls.call(dart, WEB, "closeWebView", null));
        assertTrue(page.isFinishing());
    }

    /**
     * Builds the page with only a URL set, running it through create, start and resume.
     */
    private static ActivityController<RlH5Activity> page(String url) {
        H5ActivityParams params = new H5ActivityParams();
        params.url = url;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RlH5Activity.class).putExtra("WEBKIT_PARAMS", params);
        return Robolectric.buildActivity(RlH5Activity.class, intent).setup();
    }

    @Test
    public void theStartUrlIsReloadedByThePageAndOtherLinksLoadInTheView() {
        RlH5Activity page = page("https://h5.app.example/a").get();
        RlWebView view = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // After the client is told that b has started, a request for b is taken over (true) and
        // loaded into the view by the client. A request for c is left to the WebView (false).
        client.onPageStarted(view, "https://h5.app.example/b", null);
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://h5.app.example/b")));
        assertEquals("https://h5.app.example/b", shadowOf(view).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://h5.app.example/c")));
    }

    /**
     * A main-frame GET with a user gesture, no redirect and no headers, which is the smallest
     * request the client's override reads.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void aPageShownAgainIsToldToRefreshAndBackWalksItsHistoryFirst() {
        ActivityController<RlH5Activity> controller = page("https://h5.app.example/a");
        RlWebView view = controller.get().findViewById(R.id.webview);
        // Pausing and then resuming tells the page to refresh, through a javascript: URL that
        // calls sendInkeJsInfo.
        controller.pause().resume();
        assertEquals("javascript:sendInkeJsInfo('{\"action\":\"pageWillAppearNeedRefresh\"}')", shadowOf(view).getLastLoadedUrl());
        // While the view has history, back calls goBack once and the page stays open; without
        // history, back finishes the page.
        shadowOf(view).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
        shadowOf(view).setCanGoBack(false);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aPageWithoutAnAddressClosesAtOnce() {
        // An empty URL finishes the page during setup.
        assertTrue(page("").get().isFinishing());
    }

    @Test
    public void thePageChoosesAnImageFileOnceStorageMayBeRead() throws Exception {
        RlH5Activity page = page("https://h5.app.example/upload").get();
        RlWebView view = page.findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        Uri[][] chosen = new Uri[1][];
        // The chooser waits for storage permission; a denial answers the callback with an empty
        // array rather than null.
        chrome.onShowFileChooser(view, uris -> chosen[0] = uris, null);
        page.onRequestPermissionsResult(RlWebChromeClient.REQUEST_CODE_REQUEST_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("a refusal chooses nothing", 0, chosen[0].length);

        // With storage granted, the chooser starts an ACTION_PICK for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(view, uris -> chosen[0] = uris, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = File.createTempFile("photo", ".jpg");
        // A successful pick passes the chosen file's URI to the callback as its only element.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(Uri.fromFile(image), chosen[0][0]);
    }
}
