/*
 * addTask makes an UploadInfo, calls onAdd on the caller's thread, then queues a job on the upload
 * pool that runs the request once with its body wrapped in a ProgressRequestBody. Each progress
 * update writes the fraction into that UploadInfo and calls onProgress. The listener parses the
 * response into the result passed to onFinish, and any exception from the call or the parse goes
 * to onError.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.OkHttpClientManager;
import com.quavatro.cyvozo.network.http.ProgressListener;
import com.quavatro.cyvozo.network.http.request.BaseBodyRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Runs upload tasks one request each on the upload pool and reports them to their listener.
 */
public class UploadManager {

    private final UploadThreadPool threadPool = new UploadThreadPool();
    public <T> void addTask(String taskKey, BaseBodyRequest request, UploadListener<T> listener) {
        final UploadInfo info = new UploadInfo();
        listener.onAdd(info);
        threadPool.getExecutor().execute(() -> {
            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, float progress, long networkSpeed) {
                    info.progress = progress;
                    listener.onProgress(info);
                }

                @Override
                public void onFailure(Call call, Throwable e) {
                }
            };
            // The response is closed once this block ends, so parseNetworkResponse must read the
            // body before it returns.
            try (Response response = OkHttpClientManager.getClient().newCall(
                    request.generateRequest(new ProgressRequestBody(request.generateRequestBody(), progressListener))).execute()) {
                // Non-2xx responses also reach parseNetworkResponse, not onError. An exception
                // thrown by onFinish lands in onError too.
                listener.onFinish(listener.parseNetworkResponse(response));
            } catch (Exception e) {
                listener.onError(info, e.getMessage(), e);
            }
        });
    }
}
