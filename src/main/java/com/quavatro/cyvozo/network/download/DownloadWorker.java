/*
 * Static entry point for downloads. It turns request params into one Observable of RspDownloadInfo
 * whose downloads run one after another. It also passes task control calls through to the download
 * manager returned by NetworkService.getDownloadManager().
 */
package com.quavatro.cyvozo.network.download;

import android.util.Log;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import java.io.File;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DownloadWorker {
    private static final String TAG = "DownloadWorker";

    public static Observable<RspDownloadInfo> download(ReqDonwloadParam... reqDonwloadParams) {
        return download(null, reqDonwloadParams);
    }

    /**
     * The stream is cold, so synchronized guards only building it, not the downloads, which start
     * on subscription. Each param's folder is created before its download, and concatMap starts
     * the next param's download only after the previous one completes.
     */
    public static synchronized Observable<RspDownloadInfo> download(final DownloadListener downloadListener, ReqDonwloadParam... reqDonwloadParams) {
        // This runs on the outer stream, so an exception here, such as the NullPointerException
        // new File throws for a null folder, ends the whole stream and skips the remaining params.
        return Observable.from(reqDonwloadParams).doOnNext(new Action1<ReqDonwloadParam>() {
            public void call(ReqDonwloadParam reqDonwloadParam) {
                DownloadWorker.fileMkdirs(reqDonwloadParam.folder);
            }
        }).concatMap(new Func1<ReqDonwloadParam, Observable<RspDownloadInfo>>() {
            public Observable<RspDownloadInfo> call(final ReqDonwloadParam reqDonwloadParam) {
                // The error handler is attached to each param's own stream, so it catches only
                // that download's failure and turns it into one final item.
                return RxDownload.create().enqueue(reqDonwloadParam, downloadListener)
                        .onErrorReturn(new Func1<Throwable, RspDownloadInfo>() {
                            public RspDownloadInfo call(Throwable throwable) {
                                Log.d(DownloadWorker.TAG, "call: throwable" + throwable.toString());
                                // A failed param gives an item in the error state, and the next
                                // params still run.
                                RspDownloadInfo info = new RspDownloadInfo();
                                info.url = reqDonwloadParam.url;
                                info.state = RspDownloadInfo.ERROR;
                                return info;
                            }
                        });
            }
        });
    }

    /**
     * The control methods below do no work themselves and rely on the manager's own handling of
     * the key.
     */
    public static void stopTask(String key) {
        NetworkService.getDownloadManager().stopTask(key);
    }

    public static void stopAllTask(String key) {
        NetworkService.getDownloadManager().stopAllTask();
    }

    /**
     * This overload always passes false, so the downloaded file is not deleted.
     */
    public static void removeTask(String key) {
        NetworkService.getDownloadManager().removeTask(key, false);
    }

    public static void removeTask(String key, boolean isDeleteFile) {
        NetworkService.getDownloadManager().removeTask(key, isDeleteFile);
    }

    public static void removeAllTask() {
        NetworkService.getDownloadManager().removeAllTask();
    }

    private static void restartTaskByKey(String key) {
        NetworkService.getDownloadManager().restartTask(key);
    }

    public static RspDownloadInfo getDownloadInfo(String key) {
        return NetworkService.getDownloadManager().getDownloadInfo(key);
    }

    public static void startAllTask() {
        NetworkService.getDownloadManager().startAllTask();
    }

    public static void pauseTask(String key) {
        NetworkService.getDownloadManager().pauseTask(key);
    }

    public static void pauseAllTask() {
        NetworkService.getDownloadManager().pauseAllTask();
    }

    /**
     * Tries prefix-by-prefix creation first, then falls back to mkdirs if the folder still does
     * not exist; the folder string is returned unchanged.
     */
    private static String fileMkdirs(String folder) {
        File root = new File(folder);
        if (!root.exists()) {
            DownloadUtils.makeRootDirectory(folder);
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return folder;
    }
}
