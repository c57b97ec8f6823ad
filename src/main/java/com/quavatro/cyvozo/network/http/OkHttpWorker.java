/*
 * Builds OkHttp requests for GET, POST and PUT and wraps them as Rx observables through RxOkHttp,
 * and downloads a URL to a file while reporting progress. The Rx methods only build the call: the
 * request is sent when the returned observable is subscribed, and it is sent again on every
 * subscription. Downloads use a copy of the shared client that wraps each response body in
 * ProgressResponseBody, so reading the body drives the listener's update calls. All request
 * methods are synchronized on the class, which serializes request building but not the network
 * work.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.priority.Priority;
import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;

/**
 * OkHttpClient的工作类
 *
 */
class OkHttpWorker {

  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
  public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

  /*****Rxjava ****/
  synchronized static Observable<NetWorkResultEntity> getObservable(String url, Map<String, String> requestHeaders
          , boolean isRetry, RetryStrategy retryStrategy, Priority priority) {
    // Headers are added before the URL. The call created below serves only as a template, because
    // the subscribe side re-creates it from its request.
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder = addHeader(requestBuilder, requestHeaders);
    Request request = requestBuilder.url(url).build();
    Call call = OkHttpClientManager.getClient().newCall(request);
    return RxOkHttp.create(OkHttpClientManager.getClient(), call)
            .setIsRetry(isRetry)
            .setRetryStrategy(retryStrategy)
            .enqueue();
  }

  synchronized static Observable<NetWorkResultEntity> postObservable(String url, RequestBody requestBody,
                                                                     Map<String, String> requestHeaders, boolean isRetry
          , RetryStrategy retryStrategy, Priority priority) {
    Request.Builder builder = new Request.Builder();
    builder = addHeader(builder, requestHeaders);
    Request request = builder.url(url).post(requestBody).build();
    Call call = OkHttpClientManager.getClient().newCall(request);
    return RxOkHttp.create(OkHttpClientManager.getClient(), call)
            .setIsRetry(isRetry)
            .setRetryStrategy(retryStrategy)
            .enqueue();
  }


  synchronized static Observable<NetWorkResultEntity> putObservable(String url, RequestBody requestBody,
                                                                    Map<String, String> requestHeaders, boolean isRetry
          , RetryStrategy retryStrategy, Priority priority) {
    Request.Builder builder = new Request.Builder();
    builder = addHeader(builder, requestHeaders);
    Request request = builder.url(url).put(requestBody).build();
    Call call = OkHttpClientManager.getClient().newCall(request);
    return RxOkHttp.create(OkHttpClientManager.getClient(), call)
            .setIsRetry(isRetry)
            .setRetryStrategy(retryStrategy)
            .enqueue();
  }


  /*********下载图片或文件*********/
  synchronized static Call downLoad(String url, final String filePath, final ProgressListener progressListener) {
    Request request = new Request.Builder().url(url).build();
    // A new client is derived for each download so the progress interceptor applies only to this
    // request, while the base client's settings carry over.
    Call call = newIterClient(OkHttpClientManager.getClient(), progressListener).newCall(request);
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        progressListener.onFailure(call, e);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[1024];
        FileOutputStream fos = null;

        // A non-2xx status is reported as an IOException that includes the code, and no file is
        // written.
        if (!response.isSuccessful()) {
          response.body().close();
          progressListener.onFailure(call, new IOException("Unexpected code " + response.code()));
          return;
        }

        try {
          is = response.body().byteStream();
          File file = new File(filePath);
          // The file at the given path is created or truncated; its parent directory must already
          // exist.
          fos = new FileOutputStream(file);
          int len;
          // Reading through the wrapped body is what triggers the progress updates. Example: a 1
          // MB body is read in chunks of up to 1024 bytes, with reports throttled by the body
          // wrapper.
          while ((len = is.read(buf)) != -1) {
            fos.write(buf, 0, len);
          }
          is.close();
        } catch (IOException e) {
          // Read or write errors are printed, the listener is told and the partial file is removed.
          e.printStackTrace();
          new File(filePath).delete();
          progressListener.onFailure(call, e);
        } finally {
          // Flush and close run even after a failure; the response stream is closed as well.
          if (is != null) {
            is.close();
          }
          if (fos != null) {
            fos.flush();
            fos.close();
          }
        }

      }
    });

    return call;
  }


  /**
   * 构建带拦截器的OkhttpClient
   *
   * @param client
   * @param progressListener
   * @return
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
            .build();
  }


  /**
   * Uses addHeader, so a key already present on the builder gains a second value instead of being
   * replaced. A null map adds nothing.
   */
  static Request.Builder addHeader(Request.Builder builder, Map<String, String> requestHeaders) {
    if (requestHeaders != null) {
      for (String key : requestHeaders.keySet()) {
        builder.addHeader(key, requestHeaders.get(key));
      }
    }
    return builder;
  }


}
