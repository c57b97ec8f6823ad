/*
 * Builds an observable around one OkHttp call and adds optional retrying. enqueue creates a
 * buffering emitter source that sends the request again on each subscription. retryWhen
 * resubscribes after an error only when retry is on and a strategy is set. The strategy supplies
 * the retry count, and the wait before retry i is getRetryInterval(i) milliseconds.
 */
package com.quavatro.cyvozo.network.http;

import com.quavatro.cyvozo.network.http.retry.RetryStrategy;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class RxOkHttp {

  private OkHttpClient client;
  private Call call;
  /**
   * Retrying is off by default, and turning it on also needs a non-null strategy.
   */
  private boolean isRetry = false;
  private RetryStrategy mRetryStrategy;

  public RxOkHttp(OkHttpClient client, Call call) {
    this.client = client;
    this.call = call;
  }

  public static RxOkHttp create(OkHttpClient client, Call call) {
    return new RxOkHttp(client, call);
  }

  public RxOkHttp setIsRetry(boolean isRetry) {
    this.isRetry = isRetry;
    return this;
  }

  public RxOkHttp setRetryStrategy(RetryStrategy strategy) {
    this.mRetryStrategy = strategy;
    return this;
  }


  public Observable<NetWorkResultEntity> enqueue() {
        Action1<Emitter<NetWorkResultEntity>> onSubscribe = new OkHttpAfterRequestOnSubscribe(client, call);
        // BUFFER mode holds emitted items until downstream requests them; each attempt emits at
        // most one result.
        return Observable.fromEmitter(onSubscribe, Emitter.BackpressureMode.BUFFER)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> attempts) {                                                                                                   //只在onError状态时会触发
                        // Example: with getMaxRetryCount 2, the first error pairs with 1 and waits
                        // getRetryInterval(1), and the second pairs with 2 and waits
                        // getRetryInterval(2). The third error pairs with 3, which exceeds 2, so
                        // that error is passed on and the stream ends. With 0, the first error
                        // ends the stream at once.
                        if(isRetry && mRetryStrategy != null) {
                            // Zipping with one more than getMaxRetryCount limits the retries; the
                            // error that comes after the last retry ends the stream.
                            final int maxRetryCount = mRetryStrategy.getMaxRetryCount();
                            return attempts.zipWith(                    //这事关键,由于retryWhen操作符input和output是一对一关系
                                            Observable.range(1, maxRetryCount + 1),   //经过这步变换后,attempts变成了一个Observable<Object>
                                            new Func2<Throwable, Integer, Object>() {
                                                @Override
                                                public Object call(Throwable throwable, Integer i) {
                                                    return i > maxRetryCount ? throwable : i;                    //这步将Observable<Throwable>和Observable<Integer>压缩成Observable<Object>:重试次数,超过最大重试次数时为错误本身
                                                }
                                            })
                                            .flatMap(new Func1<Object, Observable<?>>() {
                                                @Override
                                                public Observable<?> call(Object i) {            //Object是上一步Observable<Object>传来的值
                                                    if (i instanceof Throwable) {
                                                        return Observable.error((Throwable) i);
                                                    }
                                                    // The timer's single tick tells retryWhen to
                                                    // resubscribe, which sends the request again through
                                                    // a new call.
                                                    return Observable.timer(mRetryStrategy.getRetryInterval((Integer) i), TimeUnit.MILLISECONDS);
                                                }
                                            }
                                            );//最后将Observable<Object>替换为Observable<Long>(重试间隔)或错误,由于attempts是Observable<Throwable>,因此接下来的变换只能在attempts的onError状态进行
                        }
                        // Without retry the error ends the stream.
                        return attempts.flatMap(new Func1<Throwable, Observable<?>>() {
                            @Override
                            public Observable<?> call(Throwable throwable) {
                                return Observable.error(throwable);
                            }
                        });   // 不再重试/不设置重试
                    }
                });
    }

}
