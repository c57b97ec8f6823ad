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


  /**
   * Each retry resubscribes, which makes a fresh HTTP call through the on-subscribe.
   */
  public Observable<NetWorkResultEntity> enqueue() {
        Action1<Emitter<NetWorkResultEntity>> onSubscribe = new OkHttpAfterRequestOnSubscribe(client, call);
        return Observable.fromEmitter(onSubscribe, Emitter.BackpressureMode.BUFFER)
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> attempts) {                                                                                                   //只在onError状态时会触发
                        if(isRetry && mRetryStrategy != null) {
                            // Zipping with the range limits retries to getMaxRetryCount; once the
                            // range ends the zip completes and the stream completes without the
                            // error.
                            return attempts.zipWith(                    //这事关键,由于retryWhen操作符input和output是一对一关系
                                            Observable.range(1, mRetryStrategy.getMaxRetryCount()),   //经过这步变换后,attempts变成了一个Observable<Integer>
                                            new Func2<Throwable, Integer, Integer>() {
                                                @Override
                                                public Integer call(Throwable throwable, Integer i) {
                                                    return i;                    //这步将Observable<Throwable>和Observable<Integer>压缩成Observable<Integer>
                                                }
                                            })
                                            .flatMap(new Func1<Integer, Observable<Long>>() {
                                                @Override
                                                public Observable<Long> call(Integer i) {            //Integer是上一步Observable<Integer>传来的值
                                                    // The delay for attempt i comes from the strategy, i
                                                    // starting at 1.
                                                    return Observable.timer(mRetryStrategy.getRetryInterval(i), TimeUnit.MILLISECONDS);
                                                }
                                            }
                                            );//最后将Observable<Integer>替换为Observable<Long>,由于attempts是Observable<Throwable>,因此接下来的变换只能在attempts的onError状态进行
                        }
                        // Returning attempts unchanged resubscribes immediately on every error
                        // with no limit.
                        return attempts;   // 不再重试/不设置重试
                    }
                });
    }

}
