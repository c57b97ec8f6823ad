/*
 * Sends HTTP requests through one shared OkHttpClient held by an eagerly created singleton.
 * init(Context) builds the client with a disk cache and fixed timeouts, or init(OkHttpClient)
 * supplies one. If neither has run, each request method first tries initIfNeed, which finds the
 * running Application by reflection. getAsyncHttp and postAsyncHttp turn a BaseRequest into a
 * Request with buildRequest and enqueue it, let the supplied BaseResponse parse the body, and
 * report through NetworkCallback. putAsyncHttp uploads a file request built by buildPutRequest and
 * reports through a ProgressListener.
 */
package com.obronix.common.newconnection.api;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.ProgressRequestBody;
import com.wellara.core.network.http.RequestBodyConvert;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.wellara.core.network.utils.SSLFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NewIkNetworkManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final NewIkNetworkManager sInstance = new NewIkNetworkManager();
    /**
     * Stays null until an init method runs; each request method checks it after initIfNeed and
     * returns without any callback while it is still null.
     */
    private OkHttpClient mOkHttpClient;

    public static NewIkNetworkManager getInstance() {
        return sInstance;
    }

    private NewIkNetworkManager() {
    }

    /**
     * Builds the default client once: a null context or an existing client only logs and returns,
     * and synchronized keeps two threads from both passing the null check.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            NetworkLogger.e("please init Tracker first! context is NULL.");
            return;
        }

        if (mOkHttpClient != null) {
            NetworkLogger.e("Tracker has already been inited.");
            return;
        }

        NetworkLogger.i("NewIkNetworkManager init");
        File cacheFile;
        // The external cache directory is used only while external storage reports MEDIA_MOUNTED;
        // otherwise the app's internal cache directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheFile = context.getExternalCacheDir();
        } else {
            cacheFile = context.getCacheDir();
        }

        // getExternalCacheDir can still give null, so the files directory is the last fallback
        // before the Cache is created.
        if (cacheFile == null) {
            cacheFile = context.getFilesDir();
        }

        // The cache is capped at 10 * 1024 * 1024 = 10,485,760 bytes; connecting times out after
        // 15 seconds, reading or writing after 20.
        init(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(cacheFile.getAbsoluteFile(), 10 * 1024 * 1024))
                .sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm)
                .build()
        );
    }

    /**
     * Replaces the client with no null or already-set check and without the lock that
     * init(Context) takes, so it can override a client built earlier.
     */
    public void init(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * Does anything only while no client exists; if reflection fails or no Application comes back,
     * the client stays null and the caller logs and returns.
     */
    private void initIfNeed() {
        if (mOkHttpClient == null) {
            try {
                // currentApplication is a static method of a hidden platform class, hence the
                // reflection and the PrivateApi suppression; invoke gets null as its receiver
                // because the method is static.
                @SuppressLint("PrivateApi") Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Object appProxy = activityThread.getMethod("currentApplication").invoke(null, (Object[]) null);
                if (appProxy != null) {
                    init((Application) appProxy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses how buildRequest encodes a POST body: BYTE from extInfo, FORM_DATA and JSON from the
     * whole request, TEXT from reqBody.
     */
    public enum BUILD_TYPE {
        FORM_DATA,
        BYTE,
        JSON,
        TEXT
    }

    /**
     * buildRequest builds only GET and POST; PUT gives a null request there, and PUT uploads go
     * through putAsyncHttp instead.
     */
    public enum REQ_TYPE {
        GET,
        POST,
        PUT
    }

    /**
     * Each failure this class reports here uses error code 1001, both for transport errors and for
     * a body that could not be read.
     */
    public interface NetworkCallback<T> {
        void onSuccess(T t);

        void onFailure(int errCode);
    }

    /**
     * Sends whichever method buildRequest derives from reqType, so a POST request works here too;
     * results arrive only through the callback, on an OkHttp background thread.
     */
    public <T extends BaseResponse> void getAsyncHttp(BaseRequest baseRequest,
                                                      final T t,
                                                      final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init NewIkNetworkManager first!");
            return;
        }

        Request request = null;
        // Any Throwable from building, including a NullPointerException from switching on a null
        // reqType or buildType, is printed and treated as a null request.
        try {
            request = buildRequest(baseRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        Log.d("pengpeng", "request = " + request.toString());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("pengpeng", "request onFailure call = " + call.toString() + " eee = ", e);
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                    // The whole body is read into memory before the response is closed; a read
                    // failure comes back as null and is reported as 1001.
                    String strBody = getResponseBody(response);
                    response.close();
                    if (strBody == null) {
                        if (callback != null) {
                            callback.onFailure(1001);
                        }
                        return;
                    }
                    if (callback != null) {
                        // A body that is not a JSON object is printed and skipped, and onSuccess
                        // still receives whatever getResultEntity returns; with a null callback
                        // the body is not parsed at all.
                        try {
                            t.parserBody(strBody, new JSONObject(strBody));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(t.getResultEntity());
                    }
            }
        });
    }

    public <T extends BaseResponse> void postAsyncHttp(BaseRequest baseRequest,
                                                       final T t,
                                                       final NetworkCallback callback) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = null;
        try {
            request = buildRequest(baseRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(1001);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                    String strBody;
                    try {
                        // A read error goes to this Callback's own onFailure, so the caller sees
                        // the same 1001 as for a network failure.
                        strBody = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    NetworkLogger.i(strBody);
                    if (callback != null) {
                        try {
                            t.parserBody(strBody, new JSONObject(strBody));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(t.getResultEntity());
                    }
            }
        });
    }

    /**
     * Uploads the file at baseRequest.filePath with the given headers; a missing file makes
     * buildPutRequest return null, which logs and returns before onStart is called.
     */
    public <T extends BaseResponse> void putAsyncHttp(UploadRequest baseRequest,
                                                      LinkedHashMap<String, String> headerInfo,
                                                      final ProgressListener listener) {
        initIfNeed();
        if (mOkHttpClient == null) {
            NetworkLogger.e("please init IKNetworkManager first!");
            return;
        }

        Request request = buildPutRequest(baseRequest, headerInfo, listener);
        if (request == null) {
            NetworkLogger.e("request can not be null!");
            return;
        }

        Call call = mOkHttpClient.newCall(request);
        // onStart fires on the calling thread before the call is queued, so it comes before
        // onFinished or onFailure.
        if (listener != null) {
            listener.onStart();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(1001, "Network Error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first still works because isSuccessful only checks the status code, 200
                // through 299; any other code reports 1002.
                response.close();
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.onFinished();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(1002, "Result Error");
                    }
                }
            }
        });
    }

    /**
     * Buffers the whole body with request(Long.MAX_VALUE) and then reads a clone of that buffer,
     * so the source itself is left unconsumed. A failed read gives null.
     */
    private String getResponseBody(Response response) {
        String strBody;
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Buffer buffer = source.buffer();

        // Example: a Content-Type of text/plain; charset=ISO-8859-1 decodes as ISO-8859-1, while
        // application/json with no charset, a missing Content-Type, or a charset that throws
        // UnsupportedCharsetException keeps UTF-8.
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();

        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        strBody = buffer.clone().readString(charset);
        return strBody;
    }

    private Request buildPutRequest(UploadRequest request,
                                    LinkedHashMap<String, String> headerInfo,
                                    ProgressListener listener) {
        RequestBody requestBody = null;
        File file = new File(request.filePath);
        if (!file.exists()) {
            return null;
        }

        // The id is System.identityHashCode of this File object, and the file and listener go to
        // ProgressRequestBody together with RequestBodyConvert.TEXT_ONLY.
        requestBody = new ProgressRequestBody(System.identityHashCode(file), RequestBodyConvert.TEXT_ONLY, file, listener);
        Request.Builder builder = new Request.Builder();
        Request req = builder.url(request.reqUrl)
                .put(requestBody)
                .headers(Headers.of(headerInfo))
                .build();
        return req;
    }

    /**
     * Maps a BaseRequest to an OkHttp Request by reqType; it returns null for a null request and
     * for any type other than GET or POST, and callers treat null as a build failure.
     */
    private Request buildRequest(BaseRequest request) {
        Request result = null;
        if (request == null) {
            return null;
        }

        switch (request.reqType) {
            case GET:
                Request.Builder builder = new Request.Builder().url(request.reqUrl);
                builder.method("GET", null);
                result = builder.build();
                break;
            case POST:
                RequestBody requestBody = null;
                switch (request.buildType) {
                    case BYTE:
                        requestBody = RequestBodyConvert.convertForByte(request.extInfo);
                        break;
                    case FORM_DATA:
                        requestBody = RequestBodyConvert.convertForForm(request);
                        break;
                    case JSON:
                        requestBody = RequestBodyConvert.convertForJSON(request);
                        break;
                    case TEXT:
                        requestBody = RequestBodyConvert.mapForBody(request.reqBody);
                        break;
                }
                // After the POST is built this case runs on into default, which only breaks, so
                // result keeps the POST request.
                result = new Request.Builder().url(request.reqUrl).post(requestBody).build();
            default:
                break;
        }
        return result;
    }
}
