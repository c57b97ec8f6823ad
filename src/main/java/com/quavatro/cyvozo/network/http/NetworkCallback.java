package com.quavatro.cyvozo.network.http;

/**
 * Result of an HttpWorker request, called on the main thread.
 */
public interface NetworkCallback<T> {
    void onSuccess(T t);

    void onFail(int code, String msg);
}
