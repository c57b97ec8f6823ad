/*
 * Turns a play request from the plugin into a queued animation on its SpineTextureImpl. A url maps
 * to a cache folder under files/spine named by its MD5 hash. An unpacked folder is used as is, a
 * cached zip is unzipped, and otherwise the zip is downloaded on an IO thread and then unzipped.
 * Assets are copied into the files directory on first use. Playback zips the bundle model with
 * both avatar bitmaps and hands the result to runAnim on the main thread. Every subscription joins
 * one CompositeSubscription that release unsubscribes, and failures surface as an "err1"
 * completion after one second.
 */
package com.cyvozo.gift.spine.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyvozo.gift.spine.utils.GiftFileUtils;
import com.cyvozo.gift.spine.utils.MD5UtilsCompat;
import com.cyvozo.gift.spine.utils.SpineResourceLoader;
import com.quavatro.cyvozo.base.utils.io.DownloadManager;

import io.flutter.view.FlutterMain;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 SpineTexturePlugin(入口) -> SpineTextureWrapper （创建SpineTextureImpl） -> SpineTextureImpl（持有Cocos2dxView）
 */
public class SpineTextureWrapper {
    private SpineTextureImpl mSpine;
    /**
     * Collects every Rx pipeline started here so release can unsubscribe them all in one call.
     */
    private final CompositeSubscription subscription = new CompositeSubscription();
    private Context mContext;

    public SpineTextureWrapper(Context context, TextureRegistry.SurfaceTextureEntry surface, Action1<String> animListener) {
        mContext = context;
        mSpine = new SpineTextureImpl(mContext, surface);
        mSpine.setOnAnimListener(animListener);
    }

    public void stop() {
        mSpine.stopAnim();
    }

    public void release() {
        // Unsubscribing first stops pending pipelines from delivering results; once a
        // CompositeSubscription is unsubscribed, anything added to it later is unsubscribed at
        // once.
        subscription.unsubscribe();
        mSpine.release();
        mContext = null;
    }

    public void playUrl(String url, byte[] senderAvatarByte, byte[] receiverAvatarByte) {
        downLoadFile(url, (result) -> {
            Log.i(TAG, "JAVA start play. url=" + result);
            boolean playResult = false;
            if (!TextUtils.isEmpty(result)) {
                File f = new File(result);
                if (f.exists() && f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        // A candidate has to be a directory whose name ends in "bundle" and that
                        // holds more than two entries; every match is passed to playPath, so a
                        // folder with two such bundles queues both, one after the other.
                        if (file.isDirectory() && file.getName().endsWith("bundle") && file.list().length > 2) {
                            playResult = true;
                            playPath(file.getPath(), senderAvatarByte, receiverAvatarByte);
                        }
                    }
                }
            }
            Log.i(TAG, "JAVA start play res. " + playResult);
            // When nothing playable is found, including an empty result path or one that is not a
            // directory, a failed completion is sent so the queue and the Dart listener still move
            // on.
            if (!playResult) {
                notifyEnd(1);
            }
        });
    }

    /**
     * Same flow as the byte-array overload above, but the avatars stay strings and go to the
     * string overload of playPath.
     */
    public void playUrl(String url, String senderAvatar, String receiverAvatar) {
        downLoadFile(url, (result) -> {
            Log.i(TAG, "JAVA start play. url=" + result);
            boolean playResult = false;
            if (!TextUtils.isEmpty(result)) {
                File f = new File(result);
                if (f.exists() && f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (File file : files) {
                        if (file.isDirectory() && file.getName().endsWith("bundle") && file.list().length > 2) {
                            playResult = true;
                            playPath(file.getPath(), senderAvatar, receiverAvatar);
                        }
                    }
                }
            }
            Log.i(TAG, "JAVA start play res. " + playResult);
            if (!playResult) {
                notifyEnd(1);
            }
        });
    }

    public void playPath(String path, byte[] senderAvatarByte, byte[] receiverAvatarByte) {
        // Combines the bundle's head model with the sender and receiver avatar bitmaps through
        // getSpineHeadCocoList; zip emits only after all three sources have emitted, and any error
        // skips runAnim and reports err1.
        Subscription subscription = Observable.zip(SpineResourceLoader.getSpineHeadModel(path),
                SpineResourceLoader.getSpineHeadBitmap(senderAvatarByte),
                SpineResourceLoader.getSpineHeadBitmap(receiverAvatarByte),
                SpineResourceLoader::getSpineHeadCocoList)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(entities -> {
                    // Runs on the main thread because of the observeOn above.
                    mSpine.runAnim(path, entities);
                })
                .doOnError(throwable -> notifyEnd(1))
                .subscribe(new DefaultSubscriber<>("Spine load res"));
        this.subscription.add(subscription);
    }

    public void playPath(String path, String senderAvatar, String receiverAvatar) {
        // String-avatar counterpart of the overload above, used by playAssets and by the string
        // overload of playUrl.
        Subscription subscription = Observable.zip(SpineResourceLoader.getSpineHeadModel(path),
                SpineResourceLoader.getSpineHeadBitmap(senderAvatar),
                SpineResourceLoader.getSpineHeadBitmap(receiverAvatar),
                SpineResourceLoader::getSpineHeadCocoList)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(entities -> {
                    mSpine.runAnim(path, entities);
                })
                .doOnError(throwable -> notifyEnd(1))
                .subscribe(new DefaultSubscriber<>("Spine load res"));
        this.subscription.add(subscription);
    }

    public void playAssets(String assetsPath, String senderAvatar, String receiverAvatar) {
        if (mContext == null) {
            return;
        }
        // The Flutter lookup key is the asset's path inside the app package; the same relative
        // path under the files directory becomes the unpacked bundle location.
        String assetZipPath = FlutterMain.getLookupKeyForAsset(assetsPath);
        Context applicationContext = mContext;
        String bundlePath = applicationContext.getFilesDir().getAbsolutePath() + File.separator + assetZipPath;

        File bundleFile = new File(bundlePath);
        // An existing folder under the files directory is reused as is, so the assets are copied
        // out only once.
        if (!bundleFile.exists()) {
            copyAssetDirToFiles(applicationContext, assetZipPath);
        }
        playPath(bundlePath, senderAvatar, receiverAvatar);
    }

    private void notifyEnd(int code) {
        Log.i(TAG, "notifyEnd code:" + code);
        // After a one-second delay on the main looper, onSpineComplete receives "err" plus the
        // code, for example "err1", which the plugin forwards to Dart as the completed path.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (mSpine != null) {
                mSpine.onSpineComplete("err" + code);
            }
        }, 1000);
    }

    private static final String TAG = "Spine";

    private String getSpineRootDir() {
        if (mContext == null) {
            return "";
        }
        // Cache root for downloaded animations: a spine folder inside the app's private files
        // directory.
        return new File(mContext.getFilesDir(), "spine").getAbsolutePath();
    }

    private String getDirName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The MD5 of the full url names the folder, so repeated requests for the same url hit the
        // same cache folder.
        return MD5UtilsCompat.encode(url);
    }

    private String getZipFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The last path segment names the zip: "a/b/gift.zip" splits into three parts and gives
        // "gift.zip". A string made only of slashes splits into an empty array, so len is -1 and
        // the whole url is returned.
        String[] result = url.split("/");
        int len = result.length - 1;
        return len >= 0 ? result[len] : url;
    }

    final void unzipResource(File zip, File dstDir, Action1<String> callBack) {
        Log.i(TAG, "Java unzipResource downLoadFinish.");
        // Unzips on an IO thread, then calls back on the main thread with the target folder path.
        // The path is returned even when the zip is missing or extraction fails, which leaves the
        // bundle scan in playUrl to notice. If nothing is emitted within five seconds, the timeout
        // error reports err1.
        Subscription subscription = Observable.just("").observeOn(Schedulers.io())
                .map((absolutePath) -> {
                    Log.i(TAG, "Java unzipResource file " + zip.exists() + " " + zip.getAbsolutePath());
                    if (zip.exists()) {
                        try {
                            GiftFileUtils.zipToFile(zip.getAbsolutePath(), dstDir.getAbsolutePath());
                        } catch (IOException e) {
                            Log.i(TAG, "Java unzipResource error: " + e.getMessage());
                        }
                    }
                    return dstDir.getAbsolutePath();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(dstPath -> {
                    Log.i(TAG, "Java unzipResource callBack .");
                    if (callBack != null) {
                        callBack.call(dstPath);
                    }
                })
                .timeout(5000, TimeUnit.MILLISECONDS)
                .doOnError(throwable -> notifyEnd(1))
                .subscribe(new DefaultSubscriber<>("Spine unzip"));
        this.subscription.add(subscription);
    }

    private void downLoadFile(String url, Action1<String> callBack) {
        File dir = new File(getSpineRootDir(), getDirName(url));
        File finalZipFile = new File(dir, getZipFileName(url));
        Log.i(TAG, "JAVA downLoadFile. zip:" + finalZipFile.getAbsolutePath() + " dir:" + dir.getAbsolutePath());

        // Cache check order: a folder whose first listed entry is not a .zip counts as already
        // unpacked; otherwise a non-empty cached zip is unzipped; otherwise the zip is downloaded.
        if (dir.exists() && dir.list() != null && dir.list().length > 0 && !dir.list()[0].endsWith(".zip")) {
            Log.i(TAG, "Java finalZipDir exist.");
            callBack.call(dir.getAbsolutePath());
        } else if (finalZipFile.exists() && finalZipFile.length() > 0) {
            Log.i(TAG, "Java finalZipFile exist. unzip..");
            unzipResource(finalZipFile, dir, callBack);
        } else {
            Log.i(TAG, "Java download zip..");
            Subscription subscription = Observable
                    .just(dir)
                    .observeOn(Schedulers.io())
                    .doOnNext((result) -> {
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        DownloadManager.download(url, finalZipFile, new DownloadManager.DownloadFileCallBack() {
                            @Override
                            public void onFailure(String err) {
                                Log.i(TAG, "Java download zip onFailure.. error: " + err);
                                unzipResource(finalZipFile, dir, callBack);
                            }

                            @Override
                            public void onSuccess(String path) {
                                Log.i(TAG, "Java download zip onSuccess..");
                                unzipResource(finalZipFile, dir, callBack);
                            }
                        });
                    })
                    .subscribe(new DefaultSubscriber<>("Spine download"));
            this.subscription.add(subscription);
        }
    }

    /**
     * Copies the direct children of an asset folder into the same relative folder under the files
     * directory without descending into nested folders; an IOException is printed and otherwise
     * ignored.
     */
    private void copyAssetDirToFiles(Context context, String dirname) {
        try {
            String[] children = context.getAssets().list(dirname);

            if (children != null) {
                for (String child : children) {

                    copyAssetToFiles(context, new File(context.getFilesDir(), dirname),
                            dirname,
                            child);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void copyAssetToFiles(Context context, File target, String dirName, String filename) {
        target.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(dirName + File.separator + filename);
            out = new FileOutputStream(new File(target, filename));
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The streams are closed in the finally block, so a failed copy still releases them; a
            // failure while closing is only printed.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
