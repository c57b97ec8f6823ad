/*
 * Bridges a DownloadManager task to an RxJava Emitter. call hands the manager a wrapping listener,
 * which reposts each callback to the caller's listener through a main-looper Handler and ends the
 * stream with one value or one error.
 */
package com.quavatro.cyvozo.network.download;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;

import rx.Emitter;
import rx.functions.Action1;

/**
 * Queues one download and emits its info once it finishes, pauses or stops; a failure becomes the
 * stream's error. The caller's listener gets every callback on the main thread.
 */
public class DownloadAfterRequestOnSubscribe implements Action1<Emitter<RspDownloadInfo>> {
    private final DownloadManager manager;
    private final ReqDonwloadParam param;
    private final DownloadListener listener;
    /**
     * Bound to the main looper, so the posted lambdas run on the UI thread whichever download
     * thread made the callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadAfterRequestOnSubscribe(DownloadManager manager, ReqDonwloadParam param, DownloadListener listener) {
        this.manager = manager;
        this.param = param;
        this.listener = listener;
    }

    @Override
    public void call(final Emitter<RspDownloadInfo> emitter) {
        // Each subscription calls addTask again. If the key already has an unfinished task, the
        // manager keeps that task and only swaps in this wrapper as its listener.
        manager.addTask(param, new DownloadListener() {
            @Override
            public void onProgress(RspDownloadInfo info) {
                if (listener != null) mainHandler.post(() -> listener.onProgress(info));
                // Ticks while DOWNLOADING only reach the listener. PAUSE and NONE are the states
                // halt sets, so they end the stream with the last info.
                if (info.state == RspDownloadInfo.PAUSE || info.state == RspDownloadInfo.NONE) {
                    emitter.onNext(info);
                    emitter.onCompleted();
                }
            }

            @Override
            public void onFinish(RspDownloadInfo info) {
                if (listener != null) mainHandler.post(() -> listener.onFinish(info));
                emitter.onNext(info);
                emitter.onCompleted();
            }

            @Override
            public void onError(RspDownloadInfo info, String errorMsg, Exception e) {
                if (listener != null) mainHandler.post(() -> listener.onError(info, errorMsg, e));
                emitter.onError(e);
            }
        });
    }
}
