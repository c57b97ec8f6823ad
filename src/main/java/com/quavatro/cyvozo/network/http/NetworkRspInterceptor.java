/*
 * Keeps a process-wide, lock-guarded list of response interceptors and runs a network result
 * through each of them in the order they were added, each one receiving the previous one's output.
 * Interceptors may be added or removed from any thread while results are being processed.
 */
package com.quavatro.cyvozo.network.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkRspInterceptor {
  private static final Object LOCK = new Object();
  //拦截器集合
  private static final List<Interceptor> sInterceptors = new ArrayList<>();

  public static NetWorkResultEntity intercept(NetWorkResultEntity result) {
    Interceptor[] interceptors;
    synchronized (LOCK) {
      if (sInterceptors.isEmpty()) return result;
      // The list is copied under the lock so the interceptors run outside it; an interceptor added
      // or removed in the meantime affects only later results.
      interceptors = sInterceptors.toArray(new Interceptor[sInterceptors.size()]);
    }
    for (Interceptor interceptor : Arrays.asList(interceptors)) {
      result = interceptor.intercept(result);
    }
    return result;
  }

  public static void addInterceptor(Interceptor interceptor) {
    synchronized (LOCK) {
      sInterceptors.add(interceptor);
    }
  }

  public static void removeInterceptor(Interceptor interceptor) {
    synchronized (LOCK) {
      sInterceptors.remove(interceptor);
    }
  }
  public interface Interceptor {
    NetWorkResultEntity intercept(NetWorkResultEntity result);
  }
}
