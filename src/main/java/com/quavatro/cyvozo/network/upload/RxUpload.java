/*
 * Turns one upload request into an Observable of RspUpLoad results. It starts from the shared
 * upload manager, moves to the work scheduler, and then builds an emitter-backed stream that
 * starts the upload when subscribed.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.download.NetworkService;
import com.quavatro.cyvozo.network.http.WorkSchedulers;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func1;

/**
 * 监听上传
 */
public class RxUpload {

    /**
     * Returns a new instance each time; the class holds no fields.
     */
    public static RxUpload create() {
        return new RxUpload();
    }

    private RxUpload() {

    }

    public synchronized Observable<RspUpLoad> enqueue(ReqUploadParam req, UploadProgressListener listener) {


        final UploadManager uploadManager = NetworkService.getUploadManager();

        // Because observeOn comes before concatMap, the emitter is created and the task added on
        // the work thread; BUFFER keeps results if the subscriber is slower.
        return Observable.just(uploadManager).observeOn(WorkSchedulers.workThread()).concatMap(new Func1<UploadManager, Observable<RspUpLoad>>() {
            @Override
            public Observable<RspUpLoad> call(UploadManager uploadManager) {
                return Observable.fromEmitter(new UploadAfterRequestOnSubscribe(uploadManager, req, listener), Emitter.BackpressureMode.BUFFER);
            }
        });
    }

}
