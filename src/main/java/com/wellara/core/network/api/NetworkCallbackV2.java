package com.wellara.core.network.api;

import okhttp3.Headers;

/**
 * Result of an IKNetworkManager request, parsed into T (found from the implementing class's type
 * argument), with the response's X-Trace-Id and headers. Called on the OkHttp thread.
 */
public interface NetworkCallbackV2<T> {
    void onSuccess(String traceId, Headers headers, T data);

    void onFailure(int code, String msg, Throwable e);
}
