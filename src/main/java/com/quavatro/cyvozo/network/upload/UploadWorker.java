/*
 * Entry point that starts one upload and returns its result as RspUpLoad values. It wraps the
 * parameters in an Observable, hands them to a new RxUpload, and turns any thrown error into a
 * response object, so subscribers never see onError from this chain.
 */
package com.quavatro.cyvozo.network.upload;

import android.util.Log;

import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import rx.Observable;
import rx.functions.Func1;

/**
 * 业务层提交业务参数调用这里
 */
public class UploadWorker {
    private static final String TAG = "UploadWorker";

    public static Observable<RspUpLoad> upload(final UploadProgressListener uploadListener, final ReqUploadParam reqUploadParams) {
        return Observable.just(reqUploadParams)
                .concatMap(new Func1<ReqUploadParam, Observable<RspUpLoad>>() {
                    @Override
                    public Observable<RspUpLoad> call(ReqUploadParam uploadParam) {
                        return RxUpload.create().enqueue(uploadParam, uploadListener);
                    }
                })
                .onErrorReturn(new Func1<Throwable, RspUpLoad>() {
                    @Override
                    public RspUpLoad call(Throwable throwable) {
                        Log.e(TAG, "call: throwable:" + throwable);
                        RspUpLoad errorRsp = new RspUpLoad();
                        errorRsp.setReqUploadParam(reqUploadParams);
                        return errorRsp;
                    }
                });
    }
}
