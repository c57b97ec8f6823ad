/*
 * Runs one upload when the Observable is subscribed. It builds a PUT or POST request from the
 * upload parameters, adds headers and a byte or file body, and hands the request and a listener to
 * the upload manager under the task tag. Manager callbacks are passed to the optional progress
 * listener on the main thread. Error and finish results also go to the emitter as RspUpLoad
 * values, so subscribers receive a result object through onNext instead of an error signal.
 */
package com.quavatro.cyvozo.network.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyvozo.gift.spine.ui.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpHeaders;
import com.quavatro.cyvozo.network.http.request.BaseBodyRequest;
import com.quavatro.cyvozo.network.http.request.PostRequest;
import com.quavatro.cyvozo.network.http.request.PutRequest;
import com.quavatro.cyvozo.network.http.responser.RspUpLoad;
import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class UploadAfterRequestOnSubscribe implements Action1<Emitter<RspUpLoad>> {
    private ReqUploadParam mReqUploadParam;
    private UploadProgressListener uploadListener;
    private UploadManager uploadManager;

    public UploadAfterRequestOnSubscribe(UploadManager uploadManager, ReqUploadParam req, UploadProgressListener uploadListener) {
        this.uploadManager = uploadManager;
        this.mReqUploadParam = req;
        this.uploadListener = uploadListener;
    }

    @Override
    public void call(Emitter<RspUpLoad> uploadInfoEmitter) {

        BaseBodyRequest request;

        // Only the exact string "PUT" selects PutRequest; any other value, including "put", is
        // sent as POST, and a null method throws here.
        if (mReqUploadParam.method.equals("PUT")) {
            request = new PutRequest(mReqUploadParam.requestUrl);
        } else {
            request = new PostRequest(mReqUploadParam.requestUrl);
        }
        request.headers(addHeader(mReqUploadParam.headerMap));

        // Bytes take priority: when both bytes and file are set, the file is ignored; when neither
        // is set, no body is added here.
        if (mReqUploadParam.bytes != null) {
            request.upBytes(mReqUploadParam.bytes);
        } else if (mReqUploadParam.file != null) {
            request.params(mReqUploadParam.file);
        }

        UploadListener listener = new UploadListener<RspUpLoad>() {
            @Override
            public void onProgress(final UploadInfo uploadInfo) {
                // Each callback checks the listener for null and posts to the main looper, so
                // listener code runs on the UI thread, later than the upload thread's call.
                if (UploadAfterRequestOnSubscribe.this.uploadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadAfterRequestOnSubscribe.this.uploadListener.onProgress(uploadInfo);
                        }
                    });
                }
            }

            @Override
            public void onError(final UploadInfo uploadInfo, final String errorMsg, final Exception e) {
                if (UploadAfterRequestOnSubscribe.this.uploadListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UploadAfterRequestOnSubscribe.this.uploadListener.onError(uploadInfo, errorMsg, e);
                        }
                    });
                }

                // The failure is also emitted as a value with success false and the error message,
                // so downstream gets it through onNext, not onError.
                RspUpLoad uploadRsp = new RspUpLoad();
                uploadRsp.setSuccess(false);
                uploadRsp.setErrorMessage(errorMsg);
                uploadRsp.setReqUploadParam(mReqUploadParam);

                uploadInfoEmitter.onNext(uploadRsp);
                Log.e("IKNetwork", Log.getStackTraceString(e));
            }

            @Override
            public RspUpLoad parseNetworkResponse(Response response) throws Exception {
                RspUpLoad uploadRsp = new RspUpLoad();

                uploadRsp.setReqUploadParam(mReqUploadParam);

                // A successful status with an empty body counts as success with error code 0, and
                // a non-empty body is handed to parser. Any other status becomes a failure
                // carrying the HTTP reason phrase.
                if (response.isSuccessful()) {
                    String rspDataString = response.body().string();
                    uploadRsp.setHeaders(response.headers());
                    if (TextUtils.isEmpty(rspDataString)) {
                        uploadRsp.setSuccess(true);
                        uploadRsp.setErrorCode(0);
                    } else
                        uploadRsp.parser(rspDataString);
                } else {
                    uploadRsp.setSuccess(false);
                    uploadRsp.setErrorMessage(response.message());
                }

                return uploadRsp;
            }

            @Override
            public void onFinish(RspUpLoad uploadRsp) {
                if (UploadAfterRequestOnSubscribe.this.uploadListener != null) {
                    // The listener call is scheduled on the main thread through subscribeOn, so it
                    // does not block the onNext below, which runs on the calling thread.
                    Observable.just(uploadRsp).subscribeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<RspUpLoad>() {
                        @Override
                        public void call(RspUpLoad rsp) {
                            UploadAfterRequestOnSubscribe.this.uploadListener.onFinish(rsp);
                        }
                    }).subscribe(new DefaultSubscriber("UploadAfterRequestOnSubscribe UploadListener<RspUpLoad> listener  onFinish"));
                }
                uploadInfoEmitter.onNext(uploadRsp);
            }

            @Override
            public void onAdd(final UploadInfo uploadInfo) {
                if (UploadAfterRequestOnSubscribe.this.uploadListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadAfterRequestOnSubscribe.this.uploadListener.onAdd(uploadInfo);
                        }
                    });
                }
            }
        };

        // Unsubscribing runs only this empty hook; the task already given to the upload manager is
        // not touched here.
        uploadInfoEmitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                // 不支持取消上传
            }
        });

        // Adding the task last ensures the listener and cancellation hook exist before any
        // callback can reach the emitter.
        uploadManager.addTask(mReqUploadParam.taskTag, request, listener);
    }

    /**
     * Copies every map entry into a new HttpHeaders; a null map gives empty headers.
     */
    private HttpHeaders addHeader(Map<String, String> headerMap) {

        HttpHeaders httpHeaders = new HttpHeaders();

        if (headerMap != null) {
            Set<String> keySet = headerMap.keySet();
            for (String key : keySet) {
                httpHeaders.put(key, headerMap.get(key));
            }
        }
        return httpHeaders;
    }
}
