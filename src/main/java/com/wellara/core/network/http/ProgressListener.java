package com.wellara.core.network.http;

/**
 * Callbacks of an IKNetworkManager PUT upload, without the response.
 */
public interface ProgressListener extends Progressive {
    void onStart();

    void onFinished();

    void onFailure(int errorCode, String message);
}
