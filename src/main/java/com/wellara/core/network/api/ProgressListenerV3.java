/*
 * Adds start, finish (trace id and OkHttp response) and failure callbacks to Progressive's
 * progress callback.
 */
package com.wellara.core.network.api;

import com.wellara.core.network.http.Progressive;

import okhttp3.Response;

/**
 * Callbacks of an IKNetworkManager PUT upload.
 */
public interface ProgressListenerV3 extends Progressive {
    void onStart();

    void onFinished(String traceId, Response response);

    void onFailure(int errorCode, String message);
}
