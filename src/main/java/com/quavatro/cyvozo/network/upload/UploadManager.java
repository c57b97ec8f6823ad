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
        info.taskKey = taskKey;
        info.url = request.getUrl();
        info.state = UploadInfo.WAITING;
        listener.onAdd(info);
        threadPool.getExecutor().execute(() -> {
            info.state = UploadInfo.UPLOADING;
            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, float progress, long networkSpeed) {
                    info.uploadLength = bytesRead;
                    info.totalLength = contentLength;
                    info.progress = progress;
                    info.networkSpeed = networkSpeed;
                    listener.onProgress(info);
                }

                @Override
                public void onFailure(Call call, Throwable e) {
                }
            };
            try (Response response = OkHttpClientManager.getClient().newCall(
                    request.generateRequest(new ProgressRequestBody(request.generateRequestBody(), progressListener))).execute()) {
                T result = listener.parseNetworkResponse(response);
                info.state = UploadInfo.FINISH;
                listener.onFinish(result);
            } catch (Exception e) {
                info.state = UploadInfo.ERROR;
                listener.onError(info, e.getMessage(), e);
            }
        });
    }
}
