/*
 * Handles WebView file-picker requests and full-screen custom views for a host Activity. A picker
 * request stores the page's callback, checks the storage permission on API 23 and above, and once
 * allowed starts an image pick. The host forwards onActivityResult and onRequestPermissionsResult
 * here, so the chosen image goes back as a file Uri or the callback gets an empty answer. Showing
 * a custom view adds it full screen to the decor view, hides the WebView and saves the system UI
 * flags that hiding later restores. dispose clears the activity so result forwarding and
 * custom-view handling stop.
 */
package com.talrivan.cupid.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrivan.cupid.webview.utils.FileUtils;

import java.io.File;

public class RlWebChromeClient extends WebChromeClient {

    /**
     * Request code matched in onActivityResult to recognise picker results.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 12312424;
    public static final int REQUEST_CODE_REQUEST_PERMISSION = 1;

    private static final String TAG = "FlutterChromeClient";

    private Activity mActivity;
    private View mCustomView;
    private WebView mWebView;
    /**
     * System UI flags from before entering full screen, restored by onHideCustomView.
     */
    private int normalSystemUiVisibility;

    /**
     * Pending single-Uri page callback, answered once and then cleared.
     */
    ValueCallback<Uri> mUploadCallBack = null;
    /**
     * Pending callback from onShowFileChooser, answered with an array of Uris.
     */
    ValueCallback<Uri[]> mUploadCallBackAboveL = null;
    /**
     * Camera output path used as a fallback when the picker returns no Uri.
     */
    String mCameraFilePath = null;

    private CustomViewCallback mCustomViewCallback;

    public RlWebChromeClient(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Handles only the file-chooser request code. The Uri comes from the result when it is
     * RESULT_OK; otherwise it comes from an existing file at mCameraFilePath, which is also
     * announced to the media scanner. It is resolved to a path by FileUtils.getPath and handed
     * back as a file Uri. Any case that does not return early, such as a cancelled pick with no
     * camera file, ends in clearUploadMessage.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == mActivity) {
            return;
        }
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            Uri uri = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            if (uri == null && !TextUtils.isEmpty(mCameraFilePath)) {
                File file = new File(mCameraFilePath);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                    //notify gallery about the new image
                    mActivity.sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            }

            if (null != uri) {
                String path = FileUtils.getPath(mActivity, uri);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        Uri imageUri = Uri.fromFile(file);
                        // WebViews on API 21 and above use the array callback; older ones use the
                        // single-Uri callback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (null != mUploadCallBackAboveL && null != imageUri) {
                                mUploadCallBackAboveL.onReceiveValue(new Uri[]{imageUri});
                                mUploadCallBackAboveL = null;
                                return;
                            }
                        } else {
                            if (null != mUploadCallBack && null != imageUri) {
                                mUploadCallBack.onReceiveValue(imageUri);
                                mUploadCallBack = null;
                                return;
                            }
                        }
                    }
                }
            }

            clearUploadMessage();
        }
    }


    /**
     * On a grant, opens the picker. On a denial, shows a long toast and answers the array callback
     * with an empty array.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null == mActivity) {
            return;
        }
        if (requestCode == REQUEST_CODE_REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFileChooser();
            } else {
                Toast.makeText(mActivity, "\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e\u5f00\u542f\u5b58\u50a8\u5361\u8bfb\u5199\u6743\u9650", Toast.LENGTH_LONG).show();

                // 失败时也回调空结果
                mUploadCallBackAboveL.onReceiveValue(new Uri[0]);
                mUploadCallBackAboveL = null;
            }
        }
    }

    /**
     * Answers each pending callback with null, which the WebView treats as a cancelled pick, and
     * clears it.
     */
    private void clearUploadMessage() {
        if (null != mUploadCallBackAboveL) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;

        }
        if (null != mUploadCallBack) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }

    }

    /**
     * Called from the host's onDestroy; without the activity, the handlers above return early.
     */
    public void dispose() {
        mActivity = null;
    }

    /**
     * On API 23 and above, asks for WRITE_EXTERNAL_STORAGE when it is missing and returns; the
     * picker then opens from onRequestPermissionsResult. Below 23, permissions are granted at
     * install, so the picker opens at once.
     */
    private void checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_REQUEST_PERMISSION);
                return;
            }
            showFileChooser();
        } else {
            showFileChooser();
        }
    }

    /**
     * Picks from the external image store; the result returns through the host's onActivityResult
     * with REQUEST_CODE_FILE_CHOOSER.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Log.i("flutter", "showFileChooser ");
        mActivity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while one view is shown, or any request after dispose, is refused: the
        // current view is hidden and the new callback is told its view is hidden. Otherwise the
        // view is added to the decor view, which this cast assumes is a FrameLayout. The WebView
        // is then hidden, and the prior system UI flags are saved before switching to immersive
        // full screen.
        Log.i(TAG, String.format("onShowCustomView: view width = %d, height = %d",
                view.getWidth(), view.getHeight()));
        Log.i(TAG, String.format("onShowCustomView: view width = %d, height = %d",
                view.getWidth(), view.getHeight()));

        if (mCustomView != null || null == mActivity) {
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomView.setBackgroundColor(Color.BLACK);
        mCustomViewCallback = callback;

        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        normalSystemUiVisibility = decorView.getWindowSystemUiVisibility();

        decorView.addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebView.setVisibility(View.GONE);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // The WebView is made visible first, even when no custom view is shown. The custom view is
        // then removed, its callback is told it is hidden, and the saved system UI flags are
        // restored last.
        mWebView.setVisibility(View.VISIBLE);
        if (mCustomView == null || null == mActivity) {
            return;
        }
        mCustomView.setVisibility(View.GONE);

        FrameLayout decorView = (FrameLayout) mActivity.getWindow().getDecorView();
        decorView.removeView(mCustomView);

        mCustomViewCallback.onCustomViewHidden();
        mCustomView = null;

        super.onHideCustomView();


        decorView.setSystemUiVisibility(normalSystemUiVisibility);

    }

    //选择图片
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        // Stores the single-Uri callback and runs the same permission check as onShowFileChooser.
        mUploadCallBack = valueCallback;
        checkPermission(mActivity);
    }


    //选择图片
    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        // acceptType is not used; the picker always asks for images.
        mUploadCallBack = valueCallback;
        checkPermission(mActivity);
    }

    //选择图片
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // acceptType and capture are ignored here as well.
        mUploadCallBack = uploadMsg;
        checkPermission(mActivity);

    }

    //选择图片
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView the callback will be answered later, through
        // onActivityResult or onRequestPermissionsResult.
        mUploadCallBackAboveL = filePathCallback;
        checkPermission(mActivity);
        return true;
    }

}
