/*
 * Runs a full-screen camera preview, passes each preview frame to the native CardRegion detector,
 * and outlines the detected card corners on an overlay until a confident detection arrives.
 * onCreate sets up MyCameraManager. Once camera permission is held, initCamera adds the
 * SurfaceView after the container has been laid out. surfaceCreated then calls initView, which
 * sizes the preview and stacks a RectView and a hidden ImageView above it. On the first confident
 * frame, onPreviewFrame stops the preview, writes the card image to the cache directory, hands its
 * path to DetectorManager and finishes, while both back paths hand null instead.
 */
package com.talrivan.idcard_detector.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrivan.idcard_detector.DetectorManager;
import com.talrivan.idcard_detector.R;
import com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect.CardRegion;
import com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect.DetectInfo;
import com.quavatro.cyvozo.business.commercial.gain.ocrauth.newDetect.MyPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewDetectActivity extends Activity implements MyCameraManager.OnPreviewFrameListener, View.OnClickListener {

    private SurfaceView mCameraSurfaceView;
    private RelativeLayout mCameraViewContainer;
    private MyCameraManager mMyCameraManager;
    /**
     * Gates result delivery. It is cleared once a card is captured so that frames still in flight
     * cannot deliver a second result or call finish again. It is also cleared while the surface is
     * gone and set again when the surface is recreated.
     */
    private boolean mIsHandleDetectedArea = true;
    /**
     * Set by the first initView call, so the overlays are added only once even if the surface is
     * created again.
     */
    private boolean mIsViewInited;
    private ImageView mImageView;
    private RectView mRectView;
    /**
     * Mirrors the flash state last sent to MyCameraManager; it starts false, so the first tap on
     * the flash button turns the flash on.
     */
    boolean isFlashEnable;
    private int CODE_FOR_CAMERA_PERMISSION =100;

    static {
        // Runs once when the class loads, before any CardRegion call made from onPreviewFrame.
        CardRegion.loadLibrary();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 全屏透明状态栏
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.new_detect_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_flash).setOnClickListener(this);
        mCameraViewContainer = findViewById(R.id.cameraViewContainer);
        mMyCameraManager = new MyCameraManager(this, getWindowManager());
        mMyCameraManager.setOnPreviewFrameListener(this);
        mMyCameraManager.setFps(15);

        // Without the permission, the camera is started later from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA_PERMISSION);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CODE_FOR_CAMERA_PERMISSION) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
            } else {
                // The rationale dialog appears only when the system asks for it; otherwise a
                // denial leaves the screen without a preview.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(this).setMessage("需要摄像头权限")
                            .setPositiveButton("OK", (dialog, which) ->
                                    ActivityCompat.requestPermissions(NewDetectActivity.this,
                                            new String[]{Manifest.permission.CAMERA}, CODE_FOR_CAMERA_PERMISSION))
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();

                }
            }
        }
    }

    private void initCamera() {

        // Posted so the container's width and height are read after layout rather than as zero;
        // note that the height is passed as the first argument.
        mCameraViewContainer.post(new Runnable() {
            @Override
            public void run() {
                mMyCameraManager.setExpectedPreviewSize(mCameraViewContainer.getHeight(), mCameraViewContainer.getWidth());//设置相机预览大小
                mCameraSurfaceView = mMyCameraManager.getCameraSurfaceView(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        Log.i("CameraSurfaceView", "surfaceCreated");
                        initView();
                        mIsHandleDetectedArea = true;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                        Log.i("CameraSurfaceView", "surfaceChanged");
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        Log.i("CameraSurfaceView", "surfaceDestroyed");
                        // Stops onPreviewFrame from delivering a result while there is no surface.
                        // It also hides the image view and gives RectView a one-element array,
                        // which fails RectView's length-8 check, so no outline is drawn.
                        mIsHandleDetectedArea = false;
                        mImageView.setVisibility(View.GONE);
                        if (mRectView != null) {
                            mRectView.updateDrawData(new int[1]);
                        }
                    }
                });
                mCameraViewContainer.addView(mCameraSurfaceView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mMyCameraManager.startPreview();

            }
        });

    }

    private void initView() {
        if (mIsViewInited) {
            return;
        }
        mIsViewInited = true;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;                  //获取屏幕宽度

        boolean isCameraRotated = mMyCameraManager.isRotated();                            //获取是否旋转角度

        // Swapping width and height when the camera is rotated gives the preview size as it
        // appears on screen.
        int previewWidth = isCameraRotated ? mMyCameraManager.getPreviewHeight()
                : mMyCameraManager.getPreviewWidth();                                               //获取预览宽度
        int previewHeight = isCameraRotated ? mMyCameraManager.getPreviewWidth()
                : mMyCameraManager.getPreviewHeight();                                              //获取预览高度

        //布局适配
        int screenHeight = (int) (screenWidth / (float) previewWidth * previewHeight);
        // The height scales the screen width by the preview aspect ratio: with a 1080-pixel-wide
        // screen and a rotated 1920x1080 preview, previewWidth is 1080 and previewHeight is 1920,
        // so the surface becomes 1080x1920.
        ViewGroup.LayoutParams layoutParams = mCameraSurfaceView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        mCameraSurfaceView.setLayoutParams(layoutParams);

        // RectView and the image view get the same size as the surface; the image view is added
        // last and so sits above the outline.
        mRectView = new RectView(this);
        mCameraViewContainer.addView(mRectView, new ViewGroup.LayoutParams(screenWidth, screenHeight));

        mImageView = new ImageView(this);
        mImageView.setVisibility(View.GONE);

        mImageView.setBackgroundColor(Color.parseColor("#000000"));
        mCameraViewContainer.addView(mImageView, new ViewGroup.LayoutParams(screenWidth, screenHeight));

    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Both overlays exist only after initView has run, so frames that arrive before the
        // surface is created are skipped.
        if (mRectView != null && mImageView != null) {

            // The detector is initialised again on every frame, with the same fixed arguments each
            // time.
            CardRegion.init(90,0,500,300,2);
            // Height is passed before width.
            DetectInfo cardInfo = CardRegion.detect(data, height, width);
            if (null == cardInfo) {
                mRectView.updateDrawData(null);
                return;
            }
            // Status 0 with confidence captures the card, status 0 without confidence draws a
            // white outline, and any other status draws a red one.
            if (cardInfo.status == 0) {
                if (cardInfo.confidence) {
                    mRectView.updateDrawData(null);
                    // The outline is cleared and the detector's card image is decoded; null bytes
                    // or an undecodable image leave the preview running for later frames.
                    byte[] bytes = CardRegion.getPicBMP();
                    if (bytes == null) {
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bitmap != null) {
                        if (mIsHandleDetectedArea) {
                            // Cleared before the preview is stopped, so only this frame delivers a
                            // result.
                            mIsHandleDetectedArea = false;

                            if (mMyCameraManager != null) {
                                mMyCameraManager.stopPreview();
                            }
                            // The path is empty if saving failed; it is delivered anyway and the
                            // activity finishes.
                            DetectorManager.getInstance().executeResult(saveBitmapToLocal(bitmap));
                            finish();
                        }

                    }

                    return;
                }
                mRectView.setPaintColor(Color.parseColor("#ffffff"));
            } else {
                mRectView.setPaintColor(Color.parseColor("#ff0000"));
            }

            MyPoint[] points = cardInfo.points;
            // Only exactly four corners are drawn; any other count leaves RectView's previous data
            // in place.
            if (points != null && points.length == 4) {
                // Corners are flattened as x0,y0,x1,y1 and so on: pre-incrementing from -1 fills
                // indices 0 to 7, and the int cast truncates fractional coordinates.
                int[] cards = new int[8];
                int index = -1;
                for (int i = 0; i < 4; i++) {
                    MyPoint p = points[i];
                    cards[++index] = (int) p.x;
                    cards[++index] = (int) p.y;
                }
                mRectView.updateDrawData(cards);
            }
        }
    }


    /**
     * Writes the bitmap to cacheDir/detect/detect_<current millis>.png and returns its absolute
     * path. It returns an empty string when the bitmap is null or when writing throws an
     * IOException.
     */
    private String saveBitmapToLocal(Bitmap bm) {

        if (bm == null) {
            return "";
        }
        String savePath = getCacheDir().getPath();
        Log.d("Save Bitmap", "Ready to save picture");
        File demoDir = null;

        //缓存目录下的 detect 文件夹
        String dir = "detect";
        demoDir = new File(savePath + "/" + dir + "/");  //目录转化成文件夹

        if (!demoDir.exists()) {                //如果不存在，那就建立这个文件夹
            demoDir.mkdirs();
        }
        File file = new File(demoDir, "detect_" + System.currentTimeMillis() + ".png");  //将要保存图片的路径
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value of 80.
            bm.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
            Log.d("Save Bitmap", "The picture is save to your phone!");

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native detector when the activity is destroyed, including after finishing
        // on a captured card.
        CardRegion.release();
    }

    @Override
    public void onBackPressed() {
        // Reports null through DetectorManager, as the on-screen back button does.
        DetectorManager.getInstance().executeResult(null);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_back){
            DetectorManager.getInstance().executeResult(null);
            finish();
        }else if(v.getId()==R.id.iv_flash){
            mMyCameraManager.enableFlash(!isFlashEnable);
            isFlashEnable=!isFlashEnable;
        }
    }
}
