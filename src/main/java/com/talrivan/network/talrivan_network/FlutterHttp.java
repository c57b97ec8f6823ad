/*
 * Sends HTTP requests for Flutter through OkHttp. Each public request method posts a Runnable to
 * one background HandlerThread. That Runnable builds the Request, records any per-request connect,
 * read and write timeouts in sTimeoutRequestMap under the request URL, and enqueues the call on
 * the client from OkHttpClientManager. Responses go to the caller's Callback, or for download to a
 * MethodChannel.Result. DynamicTimeoutInterceptor later removes that map entry and applies the
 * timeouts to the chain. ParamsInterceptor swaps an "oaid" query parameter for an "eod" value made
 * by EncryptUtils, and handleFailedResponse turns IO failures into coded errors.
 */
package com.talrivan.network.talrivan_network;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.atom.AtomModel;
import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.tencent.mars.xlog.Xlog;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class FlutterHttp {

    private static final String TAG = "FlutterHttp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream; charset=utf-8");

    private static final Set<String> sCertificateAlias = new HashSet<>();
    /**
     * Shared by all calls. Only failures classed -1, -2 or -3 in handleFailedResponse raise it,
     * and once it exceeds 3 DNS optimization is switched off.
     */
    private static int sErrorCount = 0;
    /**
     * Read only when the builder supplier first runs, so setDebug must be called before then to
     * change proxy handling.
     */
    private static boolean sIsDebug = false;
    // 是否开启证书校验
    private static boolean sIsEnableCertificate = false;

    /**
     * The builder is created on the first get() and the same instance is returned afterwards,
     * under a lock. Because creation is lazy, the logging field declared below is already assigned
     * when it runs. Changes a caller makes to the returned builder are seen by every later caller.
     */
    public static final Supplier<OkHttpClient.Builder> DEFAULT_CIENT_BUILDER_SUPPLIER = Suppliers.synchronizedSupplier(
            Suppliers.memoize(new Supplier<OkHttpClient.Builder>() {
                @Override
                public OkHttpClient.Builder get() {
                    // The dispatcher runs calls on the shared IO pool. The 10 s connect and 20 s
                    // read/write values are defaults that DynamicTimeoutInterceptor can override
                    // per call. Interceptors run in the order added: timeouts first, so they see
                    // the URL as applyRequestTimeout stored it, then the oaid rewrite, then
                    // logging.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()))
                            .sslSocketFactory(getSSLSocketFactory(), getX509TrustManager())
                            .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                            .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                            .addInterceptor(new DynamicTimeoutInterceptor())
                            .addInterceptor(new ParamsInterceptor())
                            .addInterceptor(logging);
                    // Outside debug mode every URI maps to a direct connection, so configured
                    // proxies are bypassed. connectFailed ignores failures.
                    if (!sIsDebug) {// 非debug模式下不使用代理
                        builder.proxySelector(new ProxySelector() {
                            @Override
                            public List<Proxy> select(URI uri) {
                                return Collections.singletonList(Proxy.NO_PROXY);
                            }

                            @Override
                            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                            }
                        });
                    }
                    return builder;
                }
            }));
    /**
     * Keyed by the full URL string, written on the handler thread and removed on OkHttp threads,
     * hence the concurrent map. Two pending requests with the same URL share one slot, with the
     * later write replacing the earlier.
     */
    private static final Map<String, RequestTimeout>sTimeoutRequestMap;
    private static final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            IKLog.i("okhttp:%s", message);
        }
    });

    static {
        // Level NONE makes the logging interceptor pass traffic through without writing anything.
        logging.level(HttpLoggingInterceptor.Level.NONE);
        sTimeoutRequestMap = new ConcurrentHashMap<>();
    }

    // 所有请求在同一个后台线程中构建并发起
    private static final Handler sHandler;

    static {
        // Started in the static initializer, so the Handler exists before any request method can
        // post to it.
        HandlerThread handlerThread = new HandlerThread("FlutterHttp");
        handlerThread.start();
        sHandler = new Handler(handlerThread.getLooper());
    }



    /**
     * Builds a TLS context whose only trust manager is the platform default. Any failure is
     * rethrown unchecked, so it surfaces from the supplier's get().
     */
    private static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, getTrustManager(), new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sSLSocketFactory;
    }

    private static TrustManager[] getTrustManager() {
        return new TrustManager[]{getX509TrustManager()};
    }

    /**
     * Initialising with a null KeyStore selects the system's default CA store. Anything other than
     * exactly one X509TrustManager throws, but that exception and any other are caught and
     * printed, and the method then returns null.
     */
    public static X509TrustManager getX509TrustManager() {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) trustManagers[0];
            } else {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trustManager;
    }

    /**
     * Moves the identifier out of the shared AtomModel. The private field "oaid" is set to null by
     * reflection, and its encrypted form is put under "eod" in the model's ex params. Nothing
     * happens when there is no model or its oaid is empty. If reflection fails, only a log line is
     * written and eod is not added.
     */
    static void _setEodInAtomManager() {
        AtomModel atomModel = AtomManager.getInstance().getAtomModel();
        if (atomModel != null) {
            String old = atomModel.getOaid();
            if (!TextUtils.isEmpty(old)) {
                try {
                    // getDeclaredField looks only at the model's own class, so a field declared in
                    // a superclass throws and lands in the catch below.
                    Field oaid = atomModel.getClass().getDeclaredField("oaid");
                    oaid.setAccessible(true);
                    oaid.set(atomModel, null);
                    String encrypt = EncryptUtils.encrypt(old);
                    atomModel.getExParams().put("eod", encrypt);
                    Log.e(TAG, "success with after oaid=" + atomModel.getOaid());
                } catch (Exception e) {
                    Log.e(TAG, "exception with before Oaid=" + old);
                }
            }
        }
    }

    /**
     * 设置是否开启证书校验
     */
    public static void enableVerifyCertificate(boolean isEnable) {
        IKLog.i(TAG, "enableVerifyCertificate: " + isEnable);
        sIsEnableCertificate = isEnable;
    }

    public static void setDebug(boolean isDebug) {
        sIsDebug = isDebug;
    }

    /**
     * Applies the flag to IKLog and mirrors it into Xlog console output, so both log paths switch
     * together.
     */
    public static void setLogEnable(boolean enable) {
        IKLog.getLoggerConfig().showLog = enable;
        Xlog.setConsoleLogOpen(IKLog.getLoggerConfig().showLog);
    }

    /**
     * Params are folded into the query string by UrlUtils.buildGetUrl. Unlike the other request
     * methods, params is not copied first, so the map is read on the handler thread as it is when
     * the Runnable runs. Timeouts are in milliseconds, and a value of 0 or less keeps the client
     * default.
     */
    public static void get(final String url,
                           final Map<String, ?> headers,
                           final Map<String, ?> params,
                           final Callback callback,
                           final int connectTimeout,
                           final int readTimeout,
                           final int writeTimeout) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                String getUrl = UrlUtils.buildGetUrl(url, params, "");
                Request request = new Request.Builder()
                        .url(getUrl)
                        .headers(trans2Headers(headers))
                        .get()
                        .build();
                // Stored after build so the key is the exact URL the call carries, and before
                // enqueue so DynamicTimeoutInterceptor finds it when the call starts.
                applyRequestTimeout(request, connectTimeout, readTimeout, writeTimeout);
                OkHttpClient client = getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * A byte[] body is sent raw as octet-stream. Any other body is cast to a Map and sent as JSON,
     * so a body of another type fails with ClassCastException on the handler thread. Params go
     * into the URL through buildPostUrl.
     */
    public static void post(final String url,
                            final Object body,
                            final Map<String, ?> params,
                            final Map<String, ?> headers,
                            final Callback callback,
                            final int connectTimeout,
                            final int readTimeout,
                            final int writeTimeout) {

        // Copied on the caller's thread, so later changes to the caller's map do not reach the
        // request. A null map stays null.
        final ConcurrentHashMap<String, ?> finalConcurrentHashMap = convertConCurrentHashMap(params);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestBody requestBody;
                if (body instanceof byte[]) {
                    requestBody = RequestBody.create(STREAM, (byte[]) body);
                } else {
                    requestBody = RequestBody.create(JSON, toJson((Map<String, ?>) body));
                }
                String postUrl = UrlUtils.buildPostUrl(url, finalConcurrentHashMap, "");
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .headers(trans2Headers(headers))
                        .build();
                applyRequestTimeout(request, connectTimeout, readTimeout, writeTimeout);
                OkHttpClient client = getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Follows the same flow as post, but the body must be a Map and is always sent as JSON with
     * the PUT method.
     */
    public static void put(final String url,
                           final Map<String, ?> body,
                           final Map<String, ?> params,
                           final Map<String, ?> headers,
                           final Callback callback,
                           final int connectTimeout,
                           final int readTimeout,
                           final int writeTimeout) {
        final ConcurrentHashMap<String, ?> finalConcurrentHashMap = convertConCurrentHashMap(params);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                String putUrl = UrlUtils.buildPostUrl(url, finalConcurrentHashMap, "");
                Request request = new Request.Builder()
                        .url(putUrl)
                        .put(RequestBody.create(JSON, toJson(body)))
                        .headers(trans2Headers(headers))
                        .build();
                applyRequestTimeout(request, connectTimeout, readTimeout, writeTimeout);
                OkHttpClient client = getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * The file at filePath becomes an octet-stream body that OkHttp reads when the request is
     * written, not here, so the file must still exist then.
     */
    public static void upload(final String url,
                              final String filePath,
                              final Map<String, ?> params,
                              final Map<String, ?> headers,
                              final Callback callback,
                              final int connectTimeout,
                              final int readTimeout,
                              final int writeTimeout) {
        final ConcurrentHashMap<String, ?> finalConcurrentHashMap = convertConCurrentHashMap(params);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                RequestBody requestBody = RequestBody.create(STREAM, file);
                String postUrl = UrlUtils.buildPostUrl(url, finalConcurrentHashMap, "");
                Request request = new Request.Builder()
                        .url(postUrl)
                        .post(requestBody)
                        .headers(trans2Headers(headers))
                        .build();
                applyRequestTimeout(request, connectTimeout, readTimeout, writeTimeout);
                OkHttpClient client = getClient();
                Call call = client.newCall(request);
                call.enqueue(callback);
            }
        });
    }

    /**
     * Fetches url with no extra headers and writes the body to filePath. On HTTP or file errors
     * the Result gets the code "onFailure". On transport errors it gets the codes chosen by
     * handleFailedResponse.
     */
    public static void download(final String url,
                                final String filePath,
                                final MethodChannel.Result result,
                                final int connectTimeout,
                                final int readTimeout,
                                final int writeTimeout) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).build();
                // Both callbacks are empty, so ProgressResponseBody tracks progress but nothing is
                // reported.
                ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void onFailure(Call call, Throwable exception) {

                    }

                    @Override
                    public void update(long bytesRead, long contentLength, float percent, long networkSpeed) {

                    }
                };
                // Derives a per-download client from the shared one, so the progress-wrapping
                // interceptor does not affect other requests.
                OkHttpClient client = newIterClient(getClient(), progressListener);
                // The entry must be stored before the enqueue below, since the interceptor reads
                // it when the call starts.
                applyRequestTimeout(request, connectTimeout, readTimeout, writeTimeout);
                client.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        handleFailedResponse(e, result);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len;
                        FileOutputStream fos = null;
                        try {
                            // A non-2xx status reports "error <code>" and returns. The finally
                            // block still closes the response.
                            if (!response.isSuccessful()) {
                                result.error("onFailure", "error " + response.code(), null);
                                return;
                            }
                            is = response.body().byteStream();
                            File file = new File(filePath);
                            // getParentFile() returns null for a bare file name, so it is checked
                            // before use.
                            File parent = file.getParentFile();
                            // The result of mkdirs is not checked. If it fails, opening the stream
                            // below throws and the catch block reports the error.
                            if (parent != null && !parent.exists()) {
                                parent.mkdirs();
                            }
                            // FileOutputStream truncates an existing file, so an old file at
                            // filePath is overwritten rather than appended to.
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            // The response is closed in finally; fos is flushed and closed there
                            // too, so an error during that close escapes onResponse.
                            is.close();
                            // Success reports the url the caller passed, not the file path.
                            result.success(url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A partly written file is removed.
                            new File(filePath).delete();
                            result.error("onFailure", "error " + e.getMessage(), null);
                        } finally {
                            // Closing the response also releases the body stream if the copy
                            // stopped part way.
                            response.close();
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * newBuilder shares the original client's pool, dispatcher and interceptors, and the two added
     * here run after the inherited ones. The first wraps every response body in
     * ProgressResponseBody so reads report to the listener. The added DynamicTimeoutInterceptor
     * applies stored timeouts only if no earlier interceptor already removed the entry for that
     * URL.
     */
    static OkHttpClient newIterClient(OkHttpClient client, final ProgressListener progressListener) {
        return client.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), progressListener))
                                .build();
                    }
                })
                .addInterceptor(new DynamicTimeoutInterceptor())
                .build();
    }

    private static String toJson(Map<String, ?> body) {
        String json = Jsons.toJson(body);
        return json;
    }

    private static OkHttpClient getClient() {
        return OkHttpClientManager.getClient();
    }

    /**
     * A null map yields empty Headers. Keys are cast to String, and values pass through
     * String.valueOf, so a null value is sent as the text "null". OkHttp's Headers.Builder throws
     * on names or values with invalid characters.
     */
    private static Headers trans2Headers(Map headersMap) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headersMap == null) {
            return headerBuilder.build();
        }
        Set keyset = headersMap.keySet();
        Iterator iterator = keyset.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = String.valueOf(headersMap.get(key));
            headerBuilder.add(key, value);
        }
        return headerBuilder.build();
    }

    /**
     * Checks run in order, so the first match picks the code. A ConnectException is -1 even if its
     * message matches too. Say a SocketTimeoutException's message contains "failed to connect to":
     * it gets -2, not -3. Any other IOException is -4.
     */
    public static void handleFailedResponse(IOException e, MethodChannel.Result result) {
        if (e instanceof ConnectException) {
            result.error("-1", "连接失败，请检查手机是否已联网", Log.getStackTraceString(e));
            sErrorCount++;
        } else if (e.getMessage() != null && e.getMessage().contains("failed to connect to")) {
            result.error("-2", "无法连接服务器，请稍候重试或联系客服", Log.getStackTraceString(e));
            sErrorCount++;
        } else if (e instanceof SocketTimeoutException) {
            result.error("-3", "连接超时，请保障网络畅通再重试", Log.getStackTraceString(e));
            sErrorCount++;
        } else if (e instanceof IOException) {
            result.error("-4", "请求超时, 请保障网络畅通再重试", Log.getStackTraceString(e));
        } else {
            result.error("-5", "网络连接错误，请联系客服", null);
        }
        // From the fourth counted failure on, every call disables DNS optimization again, and this
        // method never re-enables it.
        if (sErrorCount > 3) {
            DnsOptimizeAdapter.setEnable(false);
        }
    }

    /**
     * When the URL has a non-empty oaid query value, the first such value is encrypted and every
     * oaid parameter is replaced by a single eod appended at the end. For example, ?oaid=ab12&x=1
     * becomes ?x=1&eod=32316261. Each such request also clears the oaid held in AtomManager's
     * model.
     */
    private static class ParamsInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            String oaid = url.queryParameter("oaid");
            Request after = null;
            if (!TextUtils.isEmpty(oaid)) {
                _setEodInAtomManager();
                String eod = EncryptUtils.encrypt(oaid);
                HttpUrl newUrl = url.newBuilder()
                        .removeAllQueryParameters("oaid")
                        .addQueryParameter("eod", eod)
                        .build();
                after = request.newBuilder().url(newUrl).build();
            }
            // Without an oaid the original request proceeds unchanged.
            return after != null ? chain.proceed(after)
                    : chain.proceed(request);
        }
    }

    /**
     * Nothing is stored when all three values are 0 or less. The RequestTimeout constructor takes
     * connect, write, read, unlike this method's connect, read, write.
     */
    private static void applyRequestTimeout(Request request, int connectTimeout, int readTimeout, int writeTimeout) {
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            sTimeoutRequestMap.put(request.url().toString(), new RequestTimeout(connectTimeout, writeTimeout, readTimeout));
        }
    }

    /**
     * Returns null for null input. ConcurrentHashMap rejects null keys and values, so a source
     * holding one throws NullPointerException on the caller's thread.
     */
    private static ConcurrentHashMap<String, ?> convertConCurrentHashMap(Map<String, ?> source) {
        ConcurrentHashMap<String, ?> dest = null;
        if (source != null) {
            dest = new ConcurrentHashMap<>(source);
        }
        return dest;
    }

    /**
     * Applies the per-request timeouts stored by applyRequestTimeout. The lookup uses the exact
     * URL string, so if an earlier interceptor has rewritten the URL the entry is not found and
     * stays in the map.
     */
    private static class DynamicTimeoutInterceptor implements Interceptor {
        private static final String TAG = "DynamicTimeoutIntercept";

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            if (sTimeoutRequestMap.containsKey(url)) {
                try {
                    // remove makes each entry apply to one call only. It returns null if another
                    // thread took the entry after containsKey.
                    RequestTimeout requestTimeout = sTimeoutRequestMap.remove(url);
                    if (requestTimeout != null) {
                        Log.i(TAG, String.format("DynamicTimeoutInterceptor intercept: url = %s, timeout = %s", url, requestTimeout.toString()));
                        // Each with...Timeout call returns a new chain, so chain is reassigned. A
                        // value of 0 or less leaves that timeout as the client has it.
                        if (requestTimeout.getConnectTimeout() > 0) {
                            chain = chain.withConnectTimeout(requestTimeout.getConnectTimeout(), TimeUnit.MILLISECONDS);
                        }
                        if (requestTimeout.getReadTimeout() > 0) {
                            chain = chain.withReadTimeout(requestTimeout.getReadTimeout(), TimeUnit.MILLISECONDS);
                        }
                        if (requestTimeout.getWriteTimeout() > 0) {
                            chain = chain.withWriteTimeout(requestTimeout.getWriteTimeout(), TimeUnit.MILLISECONDS);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
            // Proceeds on whatever chain was set before any failure above, so a caught exception
            // still lets the request run.
            return chain.proceed(request);
        }

    }

    /**
     * Holds per-request timeouts in milliseconds, fixed at construction.
     */
    private static class RequestTimeout {
        private final int mConnectTimeout;
        private final int mWriteTimeout;
        private final int mReadTimeout;

        RequestTimeout(int connectTimeout, int writeTimeout, int readTimeout) {
            this.mConnectTimeout = connectTimeout;
            this.mWriteTimeout = writeTimeout;
            this.mReadTimeout = readTimeout;
        }

        int getConnectTimeout() {
            return mConnectTimeout;
        }

        int getWriteTimeout() {
            return mWriteTimeout;
        }

        int getReadTimeout() {
            return mReadTimeout;
        }

        @Override
        public String toString() {
            return "RequestTimeout{" +
                    "mConnectTimeout=" + mConnectTimeout +
                    ", mWriteTimeout=" + mWriteTimeout +
                    ", mReadTimeout=" + mReadTimeout +
                    '}';
        }
    }

}
