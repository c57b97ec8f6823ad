/*
 * Provides one process-wide OkHttp client and runs asynchronous GET, POST and PUT calls on it,
 * reporting results through several callback styles. A client is either built once from a Context
 * (disk cache, two interceptors, timeouts and an SSL setup) or handed in directly. Each request
 * method first calls initIfNeed, which tries to find the running Application by reflection when no
 * client exists yet. Requests come from buildRequest or buildPutRequest and are enqueued.
 * Responses are read through getResponseBody or getResponseByteBody, then passed on raw or parsed
 * into a model chosen by a BaseResponse or by the callback's generic type argument. Failures carry
 * integer codes that tell init, build, transport, result and parse errors apart.
 */
package com.wellara.core.network;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.wellara.core.network.api.NetworkCallbackV2;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.api.ProgressListenerV3;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressListenerV2;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.Progressive;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.wellara.core.network.utils.ReflectUtils;
import com.wellara.core.network.utils.SSLFactory;
import com.quavatro.cyvozo.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.cyvozo.ikrequestobfuscation.InKeRequestObfuscation;
import com.quavatro.cyvozo.json.Jsons;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * A singleton: the private constructor and the eagerly created sInstance make every caller share
 * the one mOkHttpClient field, so a client set by any init call applies to all later requests in
 * the process.
 */
public class IKNetworkManager {

    /**
     * The exception of type is HTTP
     */
    private static final int HTTP_EXCEPTION = 1001;

    /**
     * The exception of type is result
     */
    private static final int RESULT_EXCEPTION = 1002;

    /**
     * The exception of type is parse
     */
    private static final int PARSE_EXCEPTION = 1003;

    /**
     * The exception of type is build request
     */
    private static final int BUILD_REQUEST_EXCEPTION = 1004;

    /**
     * The exception of type is init error
     */
    private static final int INIT_STATE_EXCEPTION = 1005;

    /**
     * The callback of network request
     *
     * @param <T> The type of data
     */
    public interface NetworkCallback<T> {

        /**
         * Called on failure
         *
         * @param errorCode The error code
         */
        void onFailure(int errorCode);

        /**
         * Called on success
         *
         * @param data The result data
         */
        void onSuccess(T data);
    }

    /**
     * The main instance of IKNetworkManager
     */
    private static final IKNetworkManager sInstance = new IKNetworkManager();

    /**
     * <p>The method of http requests.</p>
     */
    public enum REQ_TYPE {
        /**
         * buildRequest has cases only for GET and POST; a PUT here reaches its default branch and
         * yields null, which the request methods report as BUILD_REQUEST_EXCEPTION, so uploads go
         * through putAsyncHttp and buildPutRequest instead.
         */
        GET, POST, PUT
    }

    /**
     * 网络构建类型
     */
    public enum BUILD_TYPE {
        /**
         * Chooses how buildRequest encodes a POST body: FORM_DATA and JSON convert the whole
         * request object, TEXT uses only reqBody and BYTE only extInfo. A GET request ignores this
         * value.
         */
        FORM_DATA, BYTE, JSON, TEXT
    }

    /**
     * Returns the shared instance without initializing anything; the client is created later by
     * init or lazily by initIfNeed on the first request.
     */
    public static IKNetworkManager getInstance() {
        return sInstance;
    }

    /**
     * OkhttpClient
     */
    private volatile OkHttpClient mOkHttpClient;

    /**
     * Get the okhttp client that was built by IKNetworkManager
     *
     * @return The okhttp client
     */
    public OkHttpClient getClient() {

        // Null until init or initIfNeed has set a client; the field is volatile, so a client set
        // on one thread is seen by readers on other threads.
        return mOkHttpClient;
    }

    /**
     * Note: do not use it
     */
    private IKNetworkManager() {

    }

    /**
     * Initialization
     *
     * @param context The application context
     */
    public synchronized void init(Context context) {

        // A null context leaves the manager uninitialized; later requests still try initIfNeed and
        // otherwise report INIT_STATE_EXCEPTION.
        if (context == null) {
            NetworkLogger.e("context is null.");
            return;
        }

        // Because this method is synchronized, two concurrent calls cannot both pass this check
        // and build two clients; init(OkHttpClient) has no such guard and can still replace the
        // client afterwards.
        if (mOkHttpClient != null) {
            NetworkLogger.w("IKNetworkManager has already been initialized.");
            return;
        }

        NetworkLogger.i("IKNetworkManager init");

        OkHttpClient.Builder clientBuilder;
        File directory = null;

        //1.build cache
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // External storage is preferred when mounted; getExternalCacheDir can still return
            // null, which the check below covers.
            directory = context.getExternalCacheDir();
        } else {
            directory = context.getCacheDir();
        }
        // Falls back to the internal files directory so the 10 MiB Cache is always given a
        // directory, whichever of the two cache lookups failed.
        if (directory == null) {
            directory = context.getFilesDir();
        }
        //2.clientBuilder
        clientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new IKSecureSignInterceptor(context))
                .addInterceptor(new InKeRequestObfuscation())
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(directory.getAbsoluteFile(), 10 * 1024 * 1024))
                .sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm)
                .hostnameVerifier(SSLFactory.DO_VERIFY);

        //3.okhttp client
        init(clientBuilder.build());
    }

    /**
     * Initialization
     *
     * @param client The OkhttpClient
     */
    public void init(OkHttpClient client) {
        // A null client is ignored and keeps any current one; a non-null client replaces it at
        // once, and only calls created after this point use it, while calls already enqueued keep
        // the old client.
        if (client != null) {
            NetworkLogger.i("IKNetworkManager just changed its okhttp client.");
            mOkHttpClient = client;
        }
    }

    /**
     * Lazy initialization for callers that never called init: it asks android.app.ActivityThread
     * for the current Application through reflection and passes it to init(Context). Any
     * reflection failure is printed and swallowed, leaving the client null so the calling method
     * reports INIT_STATE_EXCEPTION.
     */
    private void initIfNeed() {

        if (mOkHttpClient == null) {
            try {
                Class activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getMethod("currentApplication");
                Application app = (Application) method.invoke(null, (Object[]) null);
                // currentApplication can return null, for example before the application object
                // exists; then nothing is initialized.
                if (app != null) {
                    init(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The method of GET request
     *
     * @param req          The request
     * @param baseResponse The model of result
     * @param callback     The network callback
     */
    public <T extends BaseResponse> void getAsyncHttp(final BaseRequest req,
                                                      final T baseResponse,
                                                      final NetworkCallback callback) {
        //init
        initIfNeed();

        // A missing client is reported once: to the callback when there is one, otherwise only as
        // a log line.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION);
                return;
            }
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request request = null;
        try {

            // A null reqType defaults to GET and the default is written back into req, so the
            // caller's request object keeps GET if it is reused later.
            if (req.reqType == null) {
                req.reqType = REQ_TYPE.GET;
            }
            // Any Throwable while building, including a malformed URL or a null req, is printed
            // and leaves request null, which the next check turns into BUILD_REQUEST_EXCEPTION.
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A null request means either the build threw or buildRequest found no case for the
        // request type.
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION);
                return;
            }
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(request);
        //3.enqueue
        call.enqueue(new Callback() {
            // OkHttp runs this on its own background thread after a transport failure such as a
            // timeout or refused connection, so the callback is invoked off the caller's thread.
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            // Every HTTP status, including 4xx and 5xx, arrives here; this variant does not check
            // response.isSuccessful, so an error response's body is parsed or delivered like any
            // other.
            @Override
            public void onResponse(Call call, Response response) {
                Object data;
                // With no callback there is no receiver, so the body is not read at all.
                if (callback == null) {
                    return;
                }

                // needParse chooses between parsing through baseResponse and handing over the raw
                // body string.
                if (req.needParse) {
                    // 处理byte[]类型
                    if (baseResponse != null && baseResponse.getType() == byte[].class) {
                        // A byte[] model type skips parserBody and sends the raw bytes; a response
                        // with no body gives an empty array, which counts as success, while a
                        // failed read gives null and HTTP_EXCEPTION.
                        byte[] rawData = getResponseByteBody(response);
                        if (rawData == null) {
                            callback.onFailure(HTTP_EXCEPTION);
                        } else {
                            callback.onSuccess(rawData);
                        }
                    } else {
                        String body = getResponseBody(response);
                        // parserBody also receives a null body from a failed read, so the outcome
                        // then depends on parserBody; a null baseResponse always ends in
                        // PARSE_EXCEPTION.
                        if (baseResponse != null && baseResponse.parserBody(body)) {
                            data = baseResponse.getResultEntity();
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure(PARSE_EXCEPTION);
                        }
                    }
                } else {
                    // Without parsing, the raw body string is delivered; a failed read reports HTTP_EXCEPTION.
                    String body = getResponseBody(response);
                    if (body == null) {
                        callback.onFailure(HTTP_EXCEPTION);
                        return;
                    }
                    data = body;
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * The method of http async GET request (use NetworkCallbackV2)
     *
     * @param req      The request
     * @param callback The network callback
     */
    public <T> void getAsyncHttp(final BaseRequest req, final NetworkCallbackV2<T> callback) {

        //init
        initIfNeed();

        // Same init check as the single-method callback variant, but V2 callbacks also receive a
        // message and an optional Throwable.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
                return;
            }
            NetworkLogger.e("IKNetworkManager has been not initialized!! please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request request = null;
        try {

            if (req.reqType == null) {
                req.reqType = REQ_TYPE.GET;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            // With a callback, a build exception is reported with its Throwable and the method
            // returns; without one it is only logged and control falls through to the null-request
            // check.
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            }
            NetworkLogger.e("found a exception when building request: " + e.toString());
        }

        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
                return;
            }
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(request);
        //3.enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            // As in the other GET variant, the status code is not checked; non-2xx bodies go
            // through the same branches below.
            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                // getTraceId turns a missing X-Trace-Id header into an empty string, so onSuccess
                // and failure messages never see a null traceId.
                String traceId = getTraceId(response);
                Headers headers = response.headers();

                // Without parsing, the body string is cast to T unchecked; erasure means the cast
                // cannot fail here, so the callback has to declare T as String or a supertype for
                // this path to be usable.
                if (!req.needParse) {
                    // handle raw data
                    String body = getResponseBody(response);
                    if (body == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, headers, (T) body);
                    return;
                }

                // handle real model data
                ArrayList allTypeFields = ReflectUtils.getGenericClasses(callback);

                // The target model class is read from the callback's runtime generic type
                // arguments; those survive erasure only where a concrete class declares them, so
                // an empty list means no argument could be recovered and nothing can be parsed.
                if (allTypeFields.size() <= 0) {
                    callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                    return;
                }

                // Only the first type argument is used and it is cast to Class, so the target must
                // be a plain class rather than a parameterized type.
                Class targetTypeClazz = (Class) allTypeFields.get(0);

                if (targetTypeClazz == null) {
                    callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    return;
                }

                // byte[] is checked before any text decoding, so a binary response is read once as
                // raw bytes and never passes through a charset.
                if (targetTypeClazz.equals(byte[].class)) {
                    byte[] rawData = getResponseByteBody(response);
                    if (rawData == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, headers, (T) rawData);
                    return;
                }

                // From here on the body is decoded as text using the charset logic in
                // getResponseBody.
                String body = getResponseBody(response);
                if (body == null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                    return;
                }

                // A String target needs no JSON step and receives the decoded text as is.
                if (targetTypeClazz.equals(String.class)) {
                    callback.onSuccess(traceId, headers, (T) body);
                    return;
                }

                // generate parse model
                T data = (T) Jsons.parseJson(body, targetTypeClazz);

                // A null parse result becomes PARSE_EXCEPTION; the message carries the model's
                // canonical name and the traceId so the failure can be matched to the server
                // trace.
                if (data != null) {
                    callback.onSuccess(traceId, headers, data);
                } else {
                    callback.onFailure(PARSE_EXCEPTION, String.format("Json解析失败, 解析模型 = %s, traceId = %s", targetTypeClazz.getCanonicalName(), traceId), null);
                }
            }
        });
    }
    
    /**
     * The method of http async GET request (use NetworkCallbackV3, 上层可接收statusCode)
     *
     * @param req      The request
     * @param callback The network callback
     */
    public <T> void getAsyncHttp(final BaseRequest req, final NetworkCallbackV3<T> callback) {

        //init
        initIfNeed();

        // Same flow as the V2 GET variant; the only difference is that every onSuccess also
        // receives the HTTP status code.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
                return;
            }
            NetworkLogger.e("IKNetworkManager has been not initialized!! please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request request = null;
        try {

            if (req.reqType == null) {
                req.reqType = REQ_TYPE.GET;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            // As in the V2 variant, a build exception without a callback is logged and falls
            // through to the null-request check.
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            }
            NetworkLogger.e("found a exception when building request: " + e.toString());
        }

        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
                return;
            }
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(request);
        //3.enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                String traceId = getTraceId(response);
                // The status is read before the body and passed to each onSuccess; since no status
                // is filtered here, callers can see a 404 or 500 with its body, e.g.
                // onSuccess(traceId, 500, headers, body).
                int statusCode = response.code();
                Headers headers = response.headers();

                if (!req.needParse) {
                    // handle raw data
                    String body = getResponseBody(response);
                    if (body == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, statusCode, headers, (T) body);
                    return;
                }

                // handle real model data
                ArrayList allTypeFields = ReflectUtils.getGenericClasses(callback);

                if (allTypeFields.size() <= 0) {
                    callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                    return;
                }

                Class targetTypeClazz = (Class) allTypeFields.get(0);

                if (targetTypeClazz == null) {
                    callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    return;
                }

                // As in V2, byte[] is tested first so binary bodies skip text decoding.
                if (targetTypeClazz.equals(byte[].class)) {
                    byte[] rawData = getResponseByteBody(response);
                    if (rawData == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, statusCode, headers, (T) rawData);
                    return;
                }

                String body = getResponseBody(response);
                if (body == null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                    return;
                }

                if (targetTypeClazz.equals(String.class)) {
                    callback.onSuccess(traceId, statusCode, headers, (T) body);
                    return;
                }

                // generate parse model
                T data = (T) Jsons.parseJson(body, targetTypeClazz);

                if (data != null) {
                    callback.onSuccess(traceId, statusCode, headers, data);
                } else {
                    callback.onFailure(PARSE_EXCEPTION, String.format("Json解析失败, 解析模型 = %s, traceId = %s", targetTypeClazz.getCanonicalName(), traceId), null);
                }
            }
        });
    }

    /**
     * The method of http async POST request
     *
     * @param req          The request
     * @param baseResponse The model of result
     * @param callback     The network callback
     */
    public <T extends BaseResponse> void postAsyncHttp(final BaseRequest req,
                                                       final T baseResponse,
                                                       final NetworkCallback callback) {

        //init
        initIfNeed();

        // Same init check as the GET variant using the single-method callback.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION);
                return;
            }
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request request = null;
        try {

            // POST is only a default: a req that already carries GET keeps it, so this method
            // sends a GET in that case and the body settings are not used.
            if (req.reqType == null) {
                req.reqType = REQ_TYPE.POST;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached with null after a build exception, which was printed in the catch above, or when
        // buildRequest has no case for the type.
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION);
                return;
            }
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(request);
        //3.enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION);
                }
            }

            // Identical response handling to the matching GET variant; the status code is not
            // checked here either.
            @Override
            public void onResponse(Call call, Response response) {
                Object data;

                if (callback == null) {
                    return;
                }

                if (req.needParse) {
                    // 处理byte[]类型
                    if (baseResponse != null && baseResponse.getType() == byte[].class) {
                        // As in GET, raw bytes go straight to onSuccess and a missing body gives
                        // an empty array.
                        byte[] rawData = getResponseByteBody(response);
                        if (rawData == null) {
                            callback.onFailure(HTTP_EXCEPTION);
                        } else {
                            callback.onSuccess(rawData);
                        }
                    } else {
                        String body = getResponseBody(response);
                        // parserBody decides success; with a null baseResponse the result is
                        // always PARSE_EXCEPTION even when the body was read.
                        if (baseResponse != null && baseResponse.parserBody(body)) {
                            data = baseResponse.getResultEntity();
                            callback.onSuccess(data);
                        } else {
                            callback.onFailure(PARSE_EXCEPTION);
                        }
                    }
                } else {
                    // Raw mode hands over the decoded text; only a failed read turns into
                    // HTTP_EXCEPTION.
                    String body = getResponseBody(response);
                    if (body == null) {
                        callback.onFailure(HTTP_EXCEPTION);
                        return;
                    }
                    data = body;
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * The method of http async POST request (use NetworkCallbackV2)
     *
     * @param req      The request
     * @param callback The network callback
     */
    public <T> void postAsyncHttp(final BaseRequest req, final NetworkCallbackV2<T> callback) {

        //init
        initIfNeed();

        // Same init check as the V2 GET variant.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
                return;
            }
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request request = null;
        try {

            if (req.reqType == null) {
                req.reqType = REQ_TYPE.POST;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            // A build exception is passed to the callback with its Throwable; with no callback it
            // is logged and the null-request check below ends the method.
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            }
            NetworkLogger.e("构建request时出现异常: " + e.toString());
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
                return;
            }
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(request);
        //3.enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                // traceId and headers are collected before the body so every success path can
                // include them.
                String traceId = getTraceId(response);
                Headers headers = response.headers();

                if (!req.needParse) {
                    // handle raw data
                    String body = getResponseBody(response);
                    if (body == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, headers, (T) body);
                    return;
                }

                // handle real model data
                ArrayList allTypeFields = ReflectUtils.getGenericClasses(callback);

                if (allTypeFields.size() <= 0) {
                    callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                    return;
                }

                Class targetTypeClazz = (Class) allTypeFields.get(0);

                if (targetTypeClazz == null) {
                    callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    return;
                }

                // byte[] targets read the body as raw bytes, with no charset decoding.
                if (targetTypeClazz.equals(byte[].class)) {
                    byte[] rawData = getResponseByteBody(response);
                    if (rawData == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, headers, (T) rawData);
                    return;
                }

                String body = getResponseBody(response);
                if (body == null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                    return;
                }

                // A String target receives the decoded text directly, with no JSON step.
                if (targetTypeClazz.equals(String.class)) {
                    callback.onSuccess(traceId, headers, (T) body);
                    return;
                }

                // generate parse model
                T data = (T) Jsons.parseJson(body, targetTypeClazz);

                if (data != null) {
                    callback.onSuccess(traceId, headers, data);
                } else {
                    // This failure message carries neither the model name nor the traceId, so only
                    // the code and a fixed text reach the callback.
                    callback.onFailure(PARSE_EXCEPTION, "Json解析失败", null);
                }
            }
        });
    }

    /**
     * The method of http async POST request (use NetworkCallbackV3, 上层可接收statusCode)
     *
     * @param req      The request
     * @param callback The network callback
     */
    public <T> void postAsyncHttp(final BaseRequest req, final NetworkCallbackV3<T> callback) {

        //init
        initIfNeed();

        // Same init check as the V3 GET variant.
        if (mOkHttpClient == null) {
            if (callback != null) {
                callback.onFailure(INIT_STATE_EXCEPTION, "基础网络库未初始化", null);
                return;
            }
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request request = null;
        try {

            if (req.reqType == null) {
                req.reqType = REQ_TYPE.POST;
            }
            request = buildRequest(req);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "构建request时出现异常", e);
                return;
            }
            NetworkLogger.e("构建request时出现异常: " + e.toString());
        }
        if (request == null) {
            if (callback != null) {
                callback.onFailure(BUILD_REQUEST_EXCEPTION, "request为空", null);
                return;
            }
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(request);
        //3.enqueue
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback!= null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback == null) {
                    return;
                }

                // The status code is passed to every onSuccess, so the caller sees non-2xx
                // responses as successes with their codes.
                int statusCode = response.code();
                String traceId = getTraceId(response);
                Headers headers = response.headers();

                if (!req.needParse) {
                    // handle raw data
                    String body = getResponseBody(response);
                    if (body == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, statusCode, headers, (T) body);
                    return;
                }

                // handle real model data
                ArrayList allTypeFields = ReflectUtils.getGenericClasses(callback);

                if (allTypeFields.size() <= 0) {
                    callback.onFailure(PARSE_EXCEPTION, "无法找到需要解析的泛型类, 当前仅支持匿名类的方式来实现NetworkCallbackV2", null);
                    return;
                }

                Class targetTypeClazz = (Class) allTypeFields.get(0);

                if (targetTypeClazz == null) {
                    callback.onFailure(PARSE_EXCEPTION, "无法获取需要解析的泛型类", null);
                    return;
                }

                // As in every parsing variant, byte[] is tested before any text decoding.
                if (targetTypeClazz.equals(byte[].class)) {
                    byte[] rawData = getResponseByteBody(response);
                    if (rawData == null) {
                        callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                        return;
                    }
                    callback.onSuccess(traceId, statusCode, headers, (T) rawData);
                    return;
                }

                String body = getResponseBody(response);
                if (body == null) {
                    callback.onFailure(HTTP_EXCEPTION, "网络请求异常", null);
                    return;
                }

                if (targetTypeClazz.equals(String.class)) {
                    callback.onSuccess(traceId, statusCode, headers, (T) body);
                    return;
                }

                // generate parse model
                T data = (T) Jsons.parseJson(body, targetTypeClazz);

                if (data != null) {
                    callback.onSuccess(traceId, statusCode, headers, data);
                } else {
                    // As in the V2 POST variant, this message has no model name or traceId.
                    callback.onFailure(PARSE_EXCEPTION, "Json解析失败", null);
                }
            }
        });

    }

    /**
     * The method of http PUT request
     * 进度回调为API标准的回调接口：{@link ProgressListenerV3}
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request,
                                                      final LinkedHashMap<String, String> headers,
                                                      final ProgressListener listener) {
        // Writes the headers into the caller's UploadRequest, replacing any it already had; a null
        // map leaves request.headers null, so buildPutRequest adds no headers.
        request.headers = headers;
        // Delegates to the ProgressListener overload, which wraps the listener for the V3 path.
        putAsyncHttp(request, listener);
    }

    /**
     * The method of http PUT request
     *
     * @deprecated 进度回调为API标准的回调接口：{@link ProgressListenerV3}
     */
    @Deprecated
    public <T extends BaseResponse> void putAsyncHttp(final UploadRequest request, final ProgressListener listener) {

        // Adapts the old listener to V3. traceId is dropped and the response closed in onFinished. A null
        // listener stays null, so no progress callbacks fire.
        ProgressListenerV3 tempListener = (listener == null ? null : new ProgressListenerV3() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinished(String traceId, Response response) {
                listener.onFinished();
                // The adapter closes the response after notifying the old listener, since that
                // listener's onFinished takes no response and nothing else would release it.
                response.close();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onProgress(long bytesWrite, long contentLength, boolean done, int progress) {
                listener.onProgress(bytesWrite, contentLength, done, progress);
            }
        });

        // A null tempListener is allowed; the V3 method checks for null before each callback.
        putAsyncHttp(request, tempListener);
    }

    /**
     * The method of http PUT request
     *
     * @deprecated 进度回调为API标准的回调接口：{@link ProgressListenerV3}
     */
    @Deprecated
    public void putAsyncHttp(final UploadRequest request, final ProgressListenerV2 listener) {
        // Adapts a V2 listener to V3, passing through everything except traceId.
        ProgressListenerV3 tempListener = (listener == null ? null : new ProgressListenerV3() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinished(String traceId, Response response) {
                // The open Response goes to the V2 listener, and this adapter does not close it,
                // so releasing it is up to that listener.
                listener.onFinished(response);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onProgress(long bytesWrite, long contentLength, boolean done, int progress) {
                listener.onProgress(bytesWrite, contentLength, done, progress);
            }
        });

        // Delegates to the V3 method, which does the actual build and enqueue.
        putAsyncHttp(request, tempListener);
    }

    /**
     * The method of http PUT request
     *
     * @param request The request info
     * @param listener The progress listener
     */
    public void putAsyncHttp(final UploadRequest request, final ProgressListenerV3 listener) {

        //init
        initIfNeed();

        // Unlike GET and POST, there is no callback for init failure: the listener is not notified
        // and the problem is only logged.
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        //1.build request
        Request req = buildPutRequest(request, listener);
        // buildPutRequest returns null when the file at filePath does not exist; the listener gets
        // no onFailure in that case either.
        if (req == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        //2.call
        Call call = mOkHttpClient.newCall(req);
        // onStart fires on the caller's thread before the call is enqueued, so it comes before any
        // completion callback delivered by OkHttp.
        if (listener != null) {
            listener.onStart();
        }
        // ProgressRequestBody was built with the same listener, so progress callbacks come from it
        // while the body is written.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // An IOException means there is no response, so nothing needs closing here.
                if (listener != null) {
                    listener.onFailure(HTTP_EXCEPTION, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String traceId = getTraceId(response);
                // Unlike GET and POST, the status is checked: only a 2xx response counts as
                // finished.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        // Ownership of the open response passes to onFinished; without a listener
                        // it is closed right away.
                        listener.onFinished(traceId, response);
                    } else {
                        response.close();
                    }
                } else {
                    // A non-2xx response becomes RESULT_EXCEPTION with the traceId in the message,
                    // and the response is closed here whether or not a listener exists.
                    if (listener != null) {
                        listener.onFailure(RESULT_EXCEPTION, "Result Error, traceId = " + traceId);
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * The method of GET ByteBody from a response
     *
     * @param response The response of okhttp
     * @return ByteBody
     */
    private byte[] getResponseByteBody(Response response) {

        // A missing body gives an empty array. An IOException or an OutOfMemoryError while
        // reading gives null.
        byte[] byteBody = new byte[0];

        ResponseBody body = response.body();
        if (body == null) {
            return byteBody;
        }

        try {
            // bytes() reads the whole body into memory and closes it; a very large body can raise
            // OutOfMemoryError, which is caught together with IOException and gives null.
            byteBody = body.bytes();
        } catch (IOException | OutOfMemoryError e) {
            NetworkLogger.e("获取byteBody异常" + e.toString());
            return null;
        }

        return byteBody;
    }

    /**
     * The method of GET json from a response
     *
     * @param response The response of okhttp
     * @return json string
     */
    private String getResponseBody(Response response) {

        // Returns null for a null response or body, or when reading the body fails. Callers report
        // that null as a failure, directly or through the parser.
        if (response == null) {
            return null;
        }

        // UTF-8 is the fallback for a missing or charset-less Content-Type; e.g. application/json
        // decodes as UTF-8, while text/plain; charset=GBK decodes as GBK.
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody body = response.body();

        if (body == null) {
            return null;
        }

        BufferedSource source = body.source();
        // request(Long.MAX_VALUE) makes okio read until end of stream and returns false at the end
        // rather than throwing, so after it the whole body sits in the source buffer.
        try {
            // buffer the whole response body
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            // On a read failure the body is closed here and null returned, which callers report as
            // HTTP_EXCEPTION.
            e.printStackTrace();
            body.close();
            return null;
        }
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                // charset(UTF8) returns the default when the parameter is absent; a named but
                // unsupported charset throws, the trace is printed and UTF-8 stays in use.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // Reading from a clone leaves the buffered bytes in the source, so the body is not
        // consumed by this call.
        return buffer.clone().readString(charset);
    }

    /**
     * Build a put request
     *
     * @param reqParams The request info of putting
     * @return The request
     */
    private Request buildPutRequest(UploadRequest reqParams, final Progressive listener) {

        // Only existence is checked; a missing file gives null, which putAsyncHttp logs without
        // notifying the listener.
        File file = new File(reqParams.filePath);
        if (!file.exists()) {
            return null;
        }

        // identityHashCode gives an id for this File object, not for its path, so two uploads of
        // the same path normally get different ids.
        int id = System.identityHashCode(file);
        RequestBody requestBody = null;
        // MediaType.parse returns null for an unparseable contentType, and that null is passed on
        // to ProgressRequestBody as the media type.
        requestBody = new ProgressRequestBody(id, MediaType.parse(reqParams.contentType), file, listener);

        // url() throws for a malformed or null URL; this method and putAsyncHttp do not catch it,
        // so it reaches the caller.
        Request.Builder builder = new Request.Builder().url(reqParams.reqUrl);
        builder.put(requestBody);
        if (reqParams.headers != null) {
            // Headers.of replaces the whole header set at once and throws for a null name or
            // value.
            builder.headers(Headers.of(reqParams.headers));
        }

        return builder.build();
    }

    /**
     * Build a request
     *
     * @param reqParams The request info
     * @return The request
     */
    private Request buildRequest(BaseRequest reqParams) {

        Request request = null;

        // Returns null for a null request; the public request methods read req.reqType before
        // calling here.
        if (reqParams == null) {
            return null;
        }

        // A null reqType would throw here; the request methods set a default first.
        switch (reqParams.reqType) {
            case GET:
                // A malformed or null URL makes url() throw; the request methods catch it and
                // report BUILD_REQUEST_EXCEPTION.
                Request.Builder reqBuilderForGet = new Request.Builder().url(reqParams.reqUrl);
                // method("GET", null) sets a body-less GET, the same as the builder's default.
                reqBuilderForGet.method("GET", null);
                // Headers.of replaces the whole header set, so only reqParams.headers are sent;
                // null means none.
                if (reqParams.headers != null) {
                    reqBuilderForGet.headers(Headers.of(reqParams.headers));
                }
                request = reqBuilderForGet.build();
                break;
            case POST:
                RequestBody requestBody = null;
                // A null buildType throws here; the request methods catch it as a build error.
                switch (reqParams.buildType) {
                    case FORM_DATA:
                        requestBody = RequestBodyConvert.convertForForm(reqParams);
                        break;
                    case TEXT:
                        requestBody = RequestBodyConvert.mapForBody(reqParams.reqBody);
                        break;
                    case JSON:
                        requestBody = RequestBodyConvert.convertForJSON(reqParams);
                        break;
                    case BYTE:
                        requestBody = RequestBodyConvert.convertForByte(reqParams.extInfo);
                        break;
                }
                Request.Builder reqBuilderForPost = new Request.Builder().url(reqParams.reqUrl);
                // OkHttp's post() rejects a null body with an exception, so a converter that
                // returns null makes the build fail and is reported as BUILD_REQUEST_EXCEPTION.
                reqBuilderForPost.post(requestBody);
                if (reqParams.headers != null) {
                    reqBuilderForPost.headers(Headers.of(reqParams.headers));
                }
                request = reqBuilderForPost.build();
                break;
            // PUT reaches this branch, so the method returns null.
            default:
                break;
        }
        return request;
    }

    /**
     * Get traceId from response headers.
     *
     * @param response The response from http request.
     * @return The traceId, or an empty string if the header is missing.
     */
    private String getTraceId(Response response) {
        // OkHttp matches header names case-insensitively and returns the last value when the
        // header repeats.
        String traceId = response.header("X-Trace-Id");
        return (traceId == null ? "" : traceId);
    }
}
