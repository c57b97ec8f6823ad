/*
 * Builds and runs HTTP GET, POST and PUT requests as RxJava Observables, parses each response into
 * a caller-supplied responser, and can read and write a local response cache. Every public
 * get/post/put overload funnels into req, which stores the method, cache mode and progress
 * listener in instance fields, turns the parameter entity into a URLBuilder on the computation
 * scheduler, then calls reqOKHttp. reqOKHttp picks a cache strategy from mCacheType and combines
 * reqNetWork and reqCache results before parserResponseTransformer fills the responser. Errors
 * become an unsuccessful responser, which goes to a static global hook and then to the per-call
 * callback on the Android main thread. The request fields are read only when the Observable runs,
 * so a worker carries one request at a time; getInstace hands out a new worker on each call.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.base.utils.guava.Joiner;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.quavatro.cyvozo.network.builder.URLBuilderFactory;
import com.quavatro.cyvozo.network.builder.URLBuilderHelper;
import com.quavatro.cyvozo.network.cache.HttpCache;
import com.quavatro.cyvozo.network.collection.Tuple3;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.quavatro.cyvozo.network.http.param.ParamEntityInternal;
import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;
import com.quavatro.cyvozo.network.upload.ProgressHelper;
import com.quavatro.cyvozo.network.utils.AESUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class HttpWorker {

    private final String TAG = HttpWorker.class.getSimpleName();
    /**
     * Parameter name whose entry is taken out of non-GET params before the body is built; for POST
     * its value, if a String, is used as the AES key for body encryption, so it is never sent as a
     * parameter.
     */
    private static final String AESKEY_KEY = "aesKey";

    /**
     * Method codes stored in mReqType; GET is 0, which is also a byte field's default, so a fresh
     * worker that never sets mReqType behaves as GET.
     */
    private final byte GET = 0;
    private final byte POST = 1;
    private final byte PUT = 2;

    /**
     * Method of the pending request, set by the get/post/put overloads and read by reqNetWork,
     * sign and encryptAES when the Observable runs.
     */
    private byte mReqType;
    /**
     * Cache mode copied from req: 0 is network only and never saved, 1 emits both cache and
     * network, 2 is network with cache fallback, 3 serves a fresh cache entry before the network;
     * any other value takes the network-only path but still saves successful results.
     */
    private byte mCacheType;
    private Context mContext;

    /**
     * Upload progress listener for the pending request; reqNetWork wraps the body with it and
     * req's error handler reports failures to it.
     */
    private ProgressListener mUiProgressRequestListener;

    /**
     * Process-wide hook shared by all workers; it receives each final responser on the computation
     * thread before the per-call callback runs, and null disables it.
     */
    private static OnResponseCallback s_mOnResponseCallback;

    public static void setOnResponseCallback(OnResponseCallback s_mOnResponseCallback) {
        HttpWorker.s_mOnResponseCallback = s_mOnResponseCallback;
    }

    private HttpWorker(Context context) {
        mContext = context;
    }

    /**
     * Returns a new worker on each call, so the request fields of one worker are never touched by
     * requests made through another.
     */
    public synchronized static HttpWorker getInstace(Context context) {
        return new HttpWorker(context);
    }


    public <E> Observable<RspInkeDefault<E>> get(String url, RspInkeDefault<E> responser) {
        return get(url, responser, new DefaultURLBuilder());
    }


    public <E> Observable<RspInkeDefault<E>> get(String url, RspInkeDefault<E> responser, URLBuilder urlBuilder) {
        // Parameters are parsed out of url's own query string by URLBuilderHelper.getParamsMap.
        return get(url, URLBuilderHelper.getParamsMap(url), Priority.NORMAL, responser, urlBuilder);
    }

    public <E> Observable<RspInkeDefault<E>> get(String rootUrl, Map<String, String> paramsMap, RspInkeDefault<E> responser) {
        return get(rootUrl, paramsMap, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> get(String rootUrl, Map<String, String> paramsMap, Priority priority, RspInkeDefault<E> responser, URLBuilder urlBuilderFromParamsImpl) {
        // Cache type 0 means network only, with nothing written to the cache.
        return get(rootUrl, paramsMap, priority, (byte) 0, responser, urlBuilderFromParamsImpl);
    }


    public <E> Observable<RspInkeDefault<E>> get(String rootUrl, Map<String, String> paramsMap, Priority priority, byte cacheType, RspInkeDefault<E> responser,
                                                 URLBuilder urlBuilderFromParamsImpl) {
        // Wraps the raw params into an internal entity whose path URLBuilderFactory builds from
        // the root URL, priority and the given builder.
        ParamEntityInternal paramEntityInternal = new ParamEntityInternal();
        paramEntityInternal.paramsMap = paramsMap;
        paramEntityInternal.path = URLBuilderFactory.buildParamEntityPath(rootUrl, priority, urlBuilderFromParamsImpl);

        // mReqType is not set on this path, so these string-based GET overloads rely on it still
        // being 0 (GET), as on a new worker.
        return req(paramEntityInternal, responser, null, null, cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity,
                                                 RspInkeDefault<E> responser) {
        return get(paramEntity, responser, null);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity,
                                                 RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback) {
        return get(paramEntity, responser, callback, (byte) 0);
    }

    public <E> Observable<RspInkeDefault<E>> get(IParamEntity paramEntity,
                                                 RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        mReqType = GET;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    /**
     * Legacy form that accepts any AbstractResponser subtype instead of the default responser.
     */
    @Deprecated
    public <T extends AbstractResponser> Observable<T> get(IParamEntity paramEntity,
                                                           T responser, NetworkCallback<T> callback, byte cacheType) {
        mReqType = GET;
        return req(paramEntity, responser, callback, null, cacheType);
    }


    /**
     * 以post方式请求数据，带上默认参数
     */
    public <E> Observable<RspInkeDefault<E>> post(String rootUrl, RspInkeDefault<E> responser) {
        return post(rootUrl, responser, new DefaultURLBuilder());
    }

    /**
     * 以post方式请求数据
     */
    public <E> Observable<RspInkeDefault<E>> post(String rootUrl, RspInkeDefault<E> responser, URLBuilder urlBuilderFromParamsImpl) {
        // Passes a null params map, so no custom parameters are supplied for this request.
        return post(rootUrl, null, Priority.NORMAL, responser, urlBuilderFromParamsImpl);
    }

    /**
     * @param rootUrl    根url
     * @param paramsMap  自定义参数
     * @param responser  解析响应结果的responser
     * @param <E>
     * @return Observable
     */
    public <E> Observable<RspInkeDefault<E>> post(String rootUrl, Map<String, String> paramsMap, RspInkeDefault<E> responser) {
        return post(rootUrl, paramsMap, Priority.NORMAL, responser, new DefaultURLBuilder());
    }

    public <E> Observable<RspInkeDefault<E>> post(String rootUrl, Map<String, String> paramsMap, Priority priority, RspInkeDefault<E> responser,
                                                  URLBuilder urlBuilderFromParamsImpl) {
        ParamEntityInternal paramEntityInternal = new ParamEntityInternal();
        paramEntityInternal.paramsMap = paramsMap;
        paramEntityInternal.path = URLBuilderFactory.buildParamEntityPath(rootUrl, priority, urlBuilderFromParamsImpl);
        // Routes through post(IParamEntity, ...) so that mReqType is set to POST before req runs.
        return post(paramEntityInternal, responser);
    }


    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity,
                                                  RspInkeDefault<E> responser) {
        return post(paramEntity, responser, null);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity,
                                                  RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback) {
        return post(paramEntity, responser, callback, (byte) 0);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity,
                                                  RspInkeDefault<E> responser, NetworkCallback<RspInkeDefault<E>> callback, byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    public <E> Observable<RspInkeDefault<E>> post(IParamEntity paramEntity,
                                                  RspInkeDefault<E> responser,
                                                  NetworkCallback<RspInkeDefault<E>> callback,
                                                  ProgressListener uiUploadProgressRequestListener,
                                                  byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, uiUploadProgressRequestListener, cacheType);
    }

    @Deprecated
    public <T extends AbstractResponser> Observable<T> post(IParamEntity paramEntity,
                                                            T responser, NetworkCallback<T> callback, byte cacheType) {
        mReqType = POST;
        return req(paramEntity, responser, callback, null, cacheType);
    }

    /**
     * Upload-style POST with cache mode 0; the listener wraps the request body to report progress.
     */
    public <T extends AbstractResponser> Observable<T> post(IParamEntity paramEntity,
                                                            T responser, NetworkCallback<T> callback, ProgressListener uiProgressRequestListener) {
        mReqType = POST;
        return req(paramEntity, responser, callback, uiProgressRequestListener, (byte) 0);
    }

    /**
     * PUT is skipped by both sign and encryptAES; reqNetWork passes its URL through urlEncryption
     * instead.
     */
    public <T extends AbstractResponser> Observable<T> put(IParamEntity paramEntity,
                                                           T responser, NetworkCallback<T> callback, ProgressListener uiProgressRequestListener) {
        mReqType = PUT;
        return req(paramEntity, responser, callback, uiProgressRequestListener, (byte) 0);
    }


    /**
     * 最终请求方法
     * 根据请求的 type 分别处理get和post方式，
     * 根据请求的callBack确认需要有responser来解析数据
     *
     * @param paramEntity
     * @param responser
     * @param callback
     * @param <T>
     * @return Observable
     */

    public <T extends AbstractResponser> Observable<T> req(IParamEntity paramEntity,
                                                           final T responser,
                                                           final NetworkCallback<T> callback, ProgressListener uiProgressRequestListener,
                                                           final byte cacheType) {
        // These fields are stored at call time but read only when the returned Observable is
        // subscribed, and nothing is sent before that subscription.
        mCacheType = cacheType;
        mUiProgressRequestListener = uiProgressRequestListener;
        // The responser gets its request entity before the chain runs; parsing and error handling
        // later write into this same object.
        responser.setParamEntity(paramEntity);

        // Moves URL building off the caller thread onto the computation scheduler.
        return Observable.just(paramEntity).observeOn(Schedulers.computation())
                .map(new Func1<IParamEntity, URLBuilder>() {
                    @Override
                    public URLBuilder call(IParamEntity paramEntity) {
                        return URLBuilderFactory.build(paramEntity);
                    }
                })
                .filter(new Func1<URLBuilder, Boolean>() {
                    @Override
                    public Boolean call(URLBuilder urlBuilder) {
                        // A builder that fails to parse is dropped, so the Observable completes
                        // with no item and neither the global hook nor the callback runs.
                        return urlBuilder.isParseSuccess();
                    }
                })
                .flatMap(new Func1<URLBuilder, Observable<T>>() {
                    @Override
                    public Observable<T> call(URLBuilder urlBuilder) {
                        return reqOKHttp(urlBuilder, responser);/**要执行请求  */
                    }
                })
                .onErrorReturn(new ThrowableFunc1<T>() {
                    @Override
                    public T throwableCall(Throwable throwable) {
                        // Any error thrown upstream (building, networking, parsing or a cache
                        // strategy) is turned into an ordinary item here, so subscribers see
                        // onNext rather than onError.
                        responser.errorMessage = throwable.getMessage();
                        responser.setErrorCode(-1);
                        // Joins class name and message, writing a null message as NULL: new
                        // IOException("timeout") gives java.io.IOException::timeout, and one with
                        // no message gives java.io.IOException::NULL.
                        String error_msg = Joiner.on("::").useForNull("NULL").join(throwable.getClass().getName(), throwable.getMessage());
                        responser.setErrorMessage(error_msg);
                        responser.setSuccess(false);
                        // The progress listener gets the failure with a null call because no
                        // OkHttp Call is at hand in this handler.
                        if (null != mUiProgressRequestListener) {
                            mUiProgressRequestListener.onFailure(null, throwable);
                        }
                        return responser;
                    }
                })
                .doOnNext(new Action1<T>() { // 获取到最终的responser后通知全局回调
                    @Override
                    public void call(T t) {
                        if (null != s_mOnResponseCallback)
                            s_mOnResponseCallback.onResponseCallback(t);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) // 转换到android的主线程
                .doOnNext(new Action1<T>() { // 在主线程里进行回调处理
                    @Override
                    public void call(T responser) {
                        if (null != callback) {
                            // Success goes to onSuccess; any failure, whether from a live or a
                            // cached result, goes to onFail with the responser's error code and
                            // its errorMessage field.
                            if (responser.isSuccess()) {
                                callback.onSuccess(responser);
                            } else {
                                if (!responser.isCache()) {
                                    callback.onFail(responser.getErrorCode(), responser.errorMessage);
                                } else {
                                    callback.onFail(responser.getErrorCode(), responser.errorMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 经过URLBuilder之后的url和params然后调用okhttp工具类进行请求后的处理逻辑，也有一部分是缓存的处理
     *
     * @param urlBuilder
     * @param responser
     * @param <T>
     * @return
     */
    private <T extends AbstractResponser> Observable<T> reqOKHttp(final URLBuilder urlBuilder, final T responser) {
        // Mode 1 merges cache and network, so both results are parsed and emitted, in whichever
        // order they arrive, and each reaches the callback; a missing cache emits nothing.
        if (1 == mCacheType) {
            return Observable
                    .merge(reqCache(urlBuilder), reqNetWork(urlBuilder))
                    .compose(this.<T>parserResponseTransformer(responser, urlBuilder));
        } else if (2 == mCacheType) {
            // Mode 2 tries the network first; concat subscribes to the cache only after the
            // network item is rejected by first, which keeps the first successful or cached
            // result. If neither passes, first signals an error that req's onErrorReturn turns
            // into a failed responser.
            return Observable
                    .concat(reqNetWork(urlBuilder), reqCache(urlBuilder))
                    .compose(this.<T>parserResponseTransformer(responser, urlBuilder))
                    .first(new Func1<T, Boolean>() {
                        @Override
                        public Boolean call(T t) {
                            return t.isSuccess() || t.isCache();
                        }
                    });
        } else if (3 == mCacheType) {
            // Mode 3 reads the cache first and subscribes to the network only when takeFirst
            // rejects the cached entry; since takeFirst stops after its first match, a fresh cache
            // hit sends no request.
            return Observable
                    .concat(reqCache(urlBuilder), reqNetWork(urlBuilder))
                    .takeFirst(new Func1<NetWorkResultEntity, Boolean>() {
                        @Override
                        public Boolean call(NetWorkResultEntity
                                                    netWorkResultEntity) {
                            // A live network result is accepted whatever its outcome.
                            if (null != netWorkResultEntity && !netWorkResultEntity.isCache) {
                                return true;
                            }
                            // An entry is stale once its age reaches getCacheTimeout: with a 60000
                            // ms timeout, one written 30000 ms ago is served, while one written
                            // 60000 ms ago falls through to the network.
                            if (null == netWorkResultEntity || // 当缓存活着destroy了,resultjsonstr是空值的时候，重新请求网络
                                    TextUtils.isEmpty(netWorkResultEntity.resultJsonStr) ||
                                    System.currentTimeMillis() - netWorkResultEntity.time >= urlBuilder.getCacheTimeout()) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    })
                    .compose(this.<T>parserResponseTransformer(responser, urlBuilder));
        } else {
            // Mode 0 and any unrecognised mode: network only.
            return reqNetWork(urlBuilder).compose(this.<T>parserResponseTransformer(responser, urlBuilder));
        }
    }

    /**
     * okhttp请求结束后，拿到接口请求返回的字符串，然后再解析从而得到responser的具体的定义
     * 包括错误码，错误信息，解析成具体的实例类...
     *
     * @param responser
     * @param urlBuilder
     * @param <T>
     * @return
     */
    private <T extends AbstractResponser> Observable.Transformer<NetWorkResultEntity, T>
    parserResponseTransformer(T responser, final URLBuilder urlBuilder) {
        final T responserDefault = responser;
        return new Observable.Transformer<NetWorkResultEntity, T>() {
            @Override
            public Observable<T> call(Observable<NetWorkResultEntity> observable) {
                Observable<T> map = observable.map(new Func1<NetWorkResultEntity, T>() {
                    @Override
                    public T call(NetWorkResultEntity netWorkResultEntity) {
                        boolean isCache = netWorkResultEntity.isCache;

                        // A network result is parsed into the given responser; a cached copy gets
                        // a clone of it, so under cache mode 1 neither item overwrites the other.
                        T responser = responserDefault;
                        if (isCache) {
                            try {
                                responser = (T) responserDefault.clone();
                            } catch (CloneNotSupportedException e) {
                                // A clone failure is rethrown unchecked, which req's onErrorReturn
                                // turns into a failed responser.
                                throw new IllegalStateException(e);
                            }
                        }
                        // Transport failures skip parsing and keep the OkHttp error text; only
                        // results whose transport succeeded are parsed, flagged as cache or not,
                        // and given headers.
                        if (!netWorkResultEntity.isOkHttpSuccess) {
                            responser.isSuccess = false;
                            responser.errorMessage = netWorkResultEntity.errorMessage;
                        } else {
                            responser.setHeaders(netWorkResultEntity.headers);
                            responser.parser(netWorkResultEntity.resultJsonStr); // 通过解析接口返回的数据来判断正确与错误
                            responser.setCache(isCache);
                            responser.setHeaders(netWorkResultEntity.headers);
                        }


                        // Only a successful live result is saved, and only when the cache mode is
                        // not 0; cached results are never saved again. The raw response text is
                        // stored, not the parsed object.
                        if (!isCache && responser.isSuccess() && mCacheType != 0)
                            saveCache(responser, urlBuilder, netWorkResultEntity.resultJsonStr);
                        return responser;
                    }
                });
                return map;
            }
        };
    }


    /**
     * 0.post 文本 默认
     * 1.post , json请求
     * 2.post 多项目分割 form-data
     * 3.post file流 上传文件
     * 4.post byte流 上传文件
     * 5.post JsonArray 数组请求
     * 6.post String 字符串请求
     * 7.post 空body 请求
     */

    private <T extends AbstractResponser> Observable<NetWorkResultEntity> reqNetWork(final URLBuilder urlBuilder) {

        // GET puts common and request params into the URL, signs that full URL with an empty body,
        // then sends with the builder's headers, retry settings and priority, and delivers results
        // on the computation scheduler.
        if (mReqType == GET) {
            String urlStr = URLBuilderHelper.ins().getUrlStr(urlBuilder.getUrl(), urlBuilder.getCommonParams(), urlBuilder.getParams());
            // A uid request parameter is only logged as an error; the request still goes out.
            if (urlBuilder.getParams().containsKey("uid")) {
                Log.e("InvalidReq", "Found invalid req : " + urlBuilder.getUrl());
            }
            // sign runs before the request is built, so the headers it adds are in place when
            // getHeaderMap is read.
            sign(urlStr, "", urlBuilder);
            return OkHttpWorker.getObservable(urlStr, urlBuilder.getHeaderMap(), urlBuilder.isReTry(), urlBuilder.getRetryStrategy(), urlBuilder.getPriority()).observeOn(Schedulers.computation());
        } else {
            RequestBody body = null;
            Map<String, Object> params = urlBuilder.getParams();
            Object aesValue = null;
            if (null != params) {
                // The AES key entry is removed before any body is built, so it is not serialised
                // into the request.
                aesValue = params.remove(AESKEY_KEY);
            }

            // reqBodyStr is the text that gets signed and, for POST, encrypted; it stays empty for
            // body types other than 0 and 1, and for an empty params map.
            String reqBodyStr = "";
            if (1 == urlBuilder.getReqType()) {
                body = MapParamsConverter.map2ForJSON(urlBuilder.getParams());
                if (params != null && params.size() > 0) {
                    reqBodyStr = Jsons.toJson(params);
                }
            } else if (urlBuilder.getReqType() == 0) {
                body = MapParamsConverter.map2ForBody(urlBuilder.getParams());
                if (params != null && params.size() > 0) {
                    reqBodyStr = Jsons.toJson(params);
                }
            } else if (2 == urlBuilder.getReqType()) {
                body = MapParamsConverter.map2FormData(urlBuilder.getParams());
            } else if (3 == urlBuilder.getReqType()) {
                body = MapParamsConverter.map2Stream(urlBuilder.getParams());
            } else if (4 == urlBuilder.getReqType()) {
                body = MapParamsConverter.byte2ForBody(urlBuilder.getParams());
            } else if (6 == urlBuilder.getReqType()) {
                body = MapParamsConverter.stringForBody(urlBuilder.getParams());
            } else if (5 == urlBuilder.getReqType()) {
                body = MapParamsConverter.map2ForJSONArray(urlBuilder.getParams());
            } else if (7 == urlBuilder.getReqType()) {
                // 空body，不写入任何内容
                body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return null;
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {

                    }
                };
            }

            // Progress wrapping is applied after the body type is chosen, around whichever body
            // was built.
            if (null != mUiProgressRequestListener) {
                body = ProgressHelper.addProgressRequestListener(body, mUiProgressRequestListener);
            }
            if (POST == mReqType) {
                Log.d("IKNetwork", "call: body" + body.toString());

                // POST carries params in the body, so the URL holds only the common params.
                String urlFirstPart = URLBuilderHelper.ins().getUrlStr(urlBuilder
                        .getUrl(), urlBuilder.getCommonParams());
                String aesKey = null;
                if (null != aesValue && aesValue instanceof String) aesKey = (String) aesValue;
                // When encryption returns text, the body is replaced by that text sent as plain
                // text, and the signature below covers the encrypted text rather than the JSON;
                // when it returns null the original body and JSON are kept.
                String reqEncBodyStr = encryptAES(aesKey, reqBodyStr, urlBuilder);
                if (!TextUtils.isEmpty(reqEncBodyStr)) {
                    body = RequestBody.create(OkHttpWorker.TEXT, reqEncBodyStr);
                    reqBodyStr = reqEncBodyStr;
                }
                sign(urlFirstPart, reqBodyStr, urlBuilder);
                return OkHttpWorker.postObservable(urlFirstPart, body, urlBuilder.getHeaderMap(), urlBuilder.isReTry(), urlBuilder.getRetryStrategy(), urlBuilder.getPriority()).observeOn(Schedulers.computation());
            } else if (PUT == mReqType) {
                Log.d(TAG, "call: body" + body.toString());
                String urlFirstPart = URLBuilderHelper.ins().getUrlStr(urlBuilder.getUrl(), urlBuilder.getCommonParams());
                // PUT passes its URL through the builder's urlEncryption and is sent unsigned.
                String finalUrlStr = urlBuilder.urlEncryption(urlFirstPart);
                return OkHttpWorker.putObservable(finalUrlStr, body, urlBuilder.getHeaderMap(), urlBuilder.isReTry(), urlBuilder.getRetryStrategy(), urlBuilder.getPriority()).observeOn(Schedulers.computation());
            }
        }
        // Reached only when mReqType is none of GET, POST or PUT.
        throw new IllegalArgumentException("不能识别的请求类型");
    }

    /**
     * 保存缓存，核心点为如果successful则保存缓存cacheKey和result
     *
     * @param t
     * @param urlBuilder
     * @param result
     */
    private <T extends AbstractResponser> void saveCache(T t, URLBuilder urlBuilder, String result) {
        // Stores the raw response text under the builder's cache key, skipping empty text and
        // unsuccessful responses; any exception from the cache layer is only logged, so a failed
        // save never fails the request.
        if (!TextUtils.isEmpty(result)) {
            try {
                if (t.isSuccess()) {
                    HttpCache.saveCache(urlBuilder.getCacheKey(), result);
                }
            } catch (Exception e) {
                Log.e(TAG, "saveCache: " + e.getMessage());
            }
        }
    }

    private Observable<NetWorkResultEntity> reqCache(final URLBuilder build) {
        // Runs when subscribed, on the subscribing thread; a missing or empty entry is filtered
        // out, so the stream then completes with no item.
        return Observable.fromCallable(new Callable<NetWorkResultEntity>() {
            @Override
            public NetWorkResultEntity call() throws Exception {
                String cacheKey = build.getCacheKey();
                return getNetWorkCacheResultEntity(cacheKey);
            }
        }).filter(new Func1<NetWorkResultEntity, Boolean>() {
            @Override
            public Boolean call(NetWorkResultEntity netWorkResultEntity) {
                return netWorkResultEntity != null && !TextUtils.isEmpty(netWorkResultEntity.resultJsonStr);
            }
        });

    }

    private NetWorkResultEntity getNetWorkCacheResultEntity(String cacheKey) {
        // crateCacheEntity returns an entity with empty text for a missing cache, so the result is
        // never null; marking it as cache sends it down the clone path in
        // parserResponseTransformer and keeps it from being saved again.
        NetWorkResultEntity netWorkResultEntity = NetWorkResultHelper.crateCacheEntity(HttpCache.getCache(cacheKey));
        netWorkResultEntity.isCache = true;
        return netWorkResultEntity;
    }


    /**
     * Clears the cache through the static HttpCache, so the effect is not limited to this worker.
     */
    public void clearCache() {
        HttpCache.destroyCache();
    }


    /**
     * Delegates to OkHttpWorker and returns its Call, which the caller can use to cancel the
     * download.
     */
    public Call downLoad(String url, String destPathName, ProgressListener uiProgressRequestListener) {
        return OkHttpWorker.downLoad(url, destPathName, uiProgressRequestListener);
    }

    /**
     * 签名处理
     *
     * @param uri      请求的url
     * @param body     请求的body内容
     * @param urlBuild
     */
    private void sign(String uri, String body, URLBuilder urlBuild) {
        // Only GET and POST are signed; PUT returns here.
        if ((mReqType != POST) && (mReqType != GET)) {
            return;
        }
        // Signing needs the builder's secret triple (platform, token, secret key) and a header
        // map; if any part is missing or empty, the request goes out unsigned.
        if (null == urlBuild || null == urlBuild.getSecretInfo() || null == urlBuild.getHeaderMap())
            return;
        Tuple3<String, String, String> info = urlBuild.getSecretInfo();
        String platform = info.getFirst();
        String token = info.getSecond();
        String secretKey = info.getThird();
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(token) || TextUtils.isEmpty(secretKey))
            return;
        if (null == body) body = "";
        // Signature input is the platform, body, lower-case method, millisecond timestamp, the
        // URL's query and the secret key; the same timestamp string is sent in Client-TimeStamp.
        String method = mReqType == POST ? "post" : "get";
        String timestampStr = String.valueOf(System.currentTimeMillis()); // 毫秒
        String query = URLBuilderHelper.getUrlQuery(uri);
        String sign = URLBuilderHelper.sign(platform, body, method, timestampStr, query, secretKey);
        if (TextUtils.isEmpty(sign)) return;

        LinkedHashMap<String, String> headerMap = urlBuild.getHeaderMap();
        // Header value is the fixed scheme prefix followed by token:sign.
        headerMap.put("Authorization", "InkeV1 " + token + ":" + sign);
        headerMap.put("Client-TimeStamp", timestampStr);
    }

    /**
     * AES encrypt the post parameters
     *
     * @param aesKeyObj
     * @param jsonPostParams
     * @param urlBuild
     * @return encrypted body string
     */
    private String encryptAES(Object aesKeyObj, String jsonPostParams, URLBuilder urlBuild) {
        // Only POST bodies are encrypted; a null return from any check means the caller keeps the
        // unencrypted body.
        if (mReqType != POST) return null;
        if (TextUtils.isEmpty(jsonPostParams) || !(aesKeyObj instanceof String) || null == urlBuild || TextUtils.isEmpty(urlBuild.getRSAPublicKey()) || null == urlBuild.getHeaderMap())
            return null;
        String aesKey = (String) aesKeyObj;
        String rsaPubKey = urlBuild.getRSAPublicKey();
        if (aesKey.isEmpty()) return null;
        try {
            // The body is AES-encrypted with the given key, and the key itself is RSA-encrypted
            // with the builder's public key and sent in the SecurityKey header; whitespace and
            // asterisk characters are stripped from both encoded strings.
            String aesEncString = AESUtils.encryptAES(jsonPostParams, aesKey);
            if (!TextUtils.isEmpty(aesEncString)) {
                aesEncString = aesEncString.replaceAll("[\\s*\t\n\r]", "");

                String securityKeyString = AESUtils.encryptRSA(aesKey, rsaPubKey);
                securityKeyString = securityKeyString.replaceAll("[\\s*\t\n\r]", "");

                LinkedHashMap<String, String> headerMap = urlBuild.getHeaderMap();
                headerMap.put("SecurityKey", securityKeyString);
                return aesEncString;
            }
        } catch (Exception e) {
            // Any failure is printed and falls through to null, leaving the body unencrypted.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Global observer installed through setOnResponseCallback; it is called with each final
     * responser, successful or failed, before the main-thread callback.
     */
    public interface OnResponseCallback {
        void onResponseCallback(final AbstractResponser t);
    }

}
