/*
 * Deprecated callback that adds start, failure and finished-response hooks to Progressive's
 * progress updates.
 */
package com.wellara.core.network.http;

import okhttp3.Response;

@Deprecated
public interface ProgressListenerV2 extends Progressive {
    public void onStart();

    public void onFailure(int failCode, String errorMsg);

    public void onFinished(Response response);
}
