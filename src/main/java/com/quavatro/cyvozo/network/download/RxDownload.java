/*
 * Wraps one download request as an Observable of RspDownloadInfo. When subscribed, it switches to
 * the work scheduler, initializes the shared download manager there, and then streams the updates
 * that DownloadAfterRequestOnSubscribe emits for the request.
 */
package com.quavatro.cyvozo.network.download;

import com.quavatro.cyvozo.network.download.param.ReqDonwloadParam;
import com.quavatro.cyvozo.network.http.WorkSchedulers;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@Deprecated
public class RxDownload {
    public static RxDownload create() {
        return new RxDownload();
    }

    public Observable<RspDownloadInfo> enqueue(final ReqDonwloadParam reqDonwloadParam, final DownloadListener downloadListener) {
        // Observable.just takes the manager when enqueue is called, not at subscription, while
        // init runs on the work thread each time the stream is subscribed.
        return Observable.just(NetworkService.getDownloadManager()).observeOn(WorkSchedulers.workThread()).doOnNext(new Action1<DownloadManager>() {
            public void call(DownloadManager manager) {
                manager.init();
            }
        }).concatMap(new Func1<DownloadManager, Observable<RspDownloadInfo>>() {
            public Observable<RspDownloadInfo> call(DownloadManager manager) {
                // BUFFER mode queues every emitted update while the subscriber is slow, so no
                // progress items are dropped.
                return Observable.fromEmitter(new DownloadAfterRequestOnSubscribe(manager, reqDonwloadParam, downloadListener), Emitter.BackpressureMode.BUFFER);
            }
        });
    }
}
