package com.wellara.core.network.api;

import okhttp3.Headers;

/**
 * As NetworkCallbackV2, with the HTTP status code.
 */
public interface NetworkCallbackV3<T> {
    void onSuccess(String traceId, int statusCode, Headers headers, T data);

    void onFailure(int code, String msg, Throwable e);
}
