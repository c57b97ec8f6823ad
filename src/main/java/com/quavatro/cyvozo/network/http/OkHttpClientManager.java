/*
 * Holds the shared OkHttpClient and application Context for the network layer. init sets both
 * under one lock. getClient falls back to a lazily built default client when no client was set,
 * and then caches it as the shared client.
 */
package com.quavatro.cyvozo.network.http;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.concurrent.ThreadPools;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpClientManager {
  /**
   * Timeouts in milliseconds: 10 s to connect and 20 s to read and to write, all applied to the
   * default client.
   */
  public static final int READ_TIME_OUT_MILLISECONDS = 1000 * 20;
  public static final int TIME_OUT_MILLISECONDS = 1000 * 10;
  public static final int WRITE_TIME_OUT_MILLISECONDS = 1000 * 20;

  private static OkHttpClient client;

  private static Context sAppContext;

  /**
   * 默认<br/>
   * DefaultOkHttpClient
   */
  public static final Supplier<OkHttpClient> DEFAULT_CIENT_SUPPLIER = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<OkHttpClient>() {
    @Override
    public OkHttpClient get() {
      // Memoized and synchronized, so the default client is built once, on the first get, with a
      // dispatcher that runs on the shared IO thread pool.
      return new OkHttpClient.Builder()
          .dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()))
          .connectTimeout(TIME_OUT_MILLISECONDS,TimeUnit.MILLISECONDS)
          .readTimeout(READ_TIME_OUT_MILLISECONDS,TimeUnit.MILLISECONDS)
          .writeTimeout(WRITE_TIME_OUT_MILLISECONDS,TimeUnit.MILLISECONDS)
          .build();

    }
  }));

  private static final Object lock = new Object();

  /**
   * 初始化NetWork Client的环境
   *
   * @param client
   * @param appContext 根Context，不会被释放
   */
  public static void init(OkHttpClient client, Context appContext) {
    synchronized (lock) {
      OkHttpClientManager.client = client;
      OkHttpClientManager.sAppContext = appContext;
    }
  }

  public static OkHttpClient getClient() {
    synchronized (lock) {
      if (null != client) {
        return client;
      } else {
        client = DEFAULT_CIENT_SUPPLIER.get();
        return client;
      }
    }
  }

  public static Context getAppContext() {
    // Reads the context without the lock, and throws until init has stored a non-null context.
    if (sAppContext == null) {
      throw new IllegalStateException("InkeNetwork has not been inited!");
    }
    return sAppContext;
  }



}
