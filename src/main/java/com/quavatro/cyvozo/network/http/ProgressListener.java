/*
 * Receives download progress updates on the main thread and failure reports on the download's
 * callback thread.
 */
package com.quavatro.cyvozo.network.http;

import okhttp3.Call;

/**
 * 监听下载进度的回调接口
 *
 */
public interface ProgressListener {
  void update(long bytesRead, long contentLength, float progress, long networkSpeed);//下载时回调展示下载进度

  void onFailure(Call call, Throwable e);//下载失败时回调
}
