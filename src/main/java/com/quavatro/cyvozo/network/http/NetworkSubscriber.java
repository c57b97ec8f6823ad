/*
 * Base Rx subscriber for network responses that sends each emitted response to onSuccess or to the
 * two-argument onError, and logs stream errors before passing them on.
 */
package com.quavatro.cyvozo.network.http;

import android.util.Log;

import com.cyvozo.gift.spine.ui.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.responser.AbstractResponser;

import rx.Subscriber;

/**
 * 简化业务代码，统一打印错误日志。
 */
public abstract class NetworkSubscriber<T extends AbstractResponser> extends Subscriber<T> {

  private String mErrorMessage;

  public NetworkSubscriber() {
  }

  public NetworkSubscriber(String errorMessage) {
    mErrorMessage = errorMessage;
  }

  @Override
  public void onCompleted() {
    // no-op
  }

  @Override
  public void onError(Throwable e) {
    final String tag = "IKNetwork";
    // The optional message given at construction is wrapped together with the cause so the log
    // shows both; with the no-argument constructor that message is null.
    Log.e(tag, Log.getStackTraceString(new DefaultSubscriber.InkeSubscriberException(mErrorMessage, e)));
    onError(e, null);
  }

  @Override
  public void onNext(T responser) {
    // Success needs all three conditions: a non-null response, isSuccess true and a non-null param
    // entity. Otherwise onError gets a null throwable and the response, which may itself be null.
    if (responser != null && responser.isSuccess() && responser.getParamEntity() != null) {
      onSuccess(responser);
    } else {
      onError(null, responser);
    }
  }

  public abstract void onSuccess(T responser);

  public abstract void onError(Throwable e, T responser);

}
