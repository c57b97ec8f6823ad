/*
 * Wraps a response body so that each read through its source reports bytes read, total length,
 * fraction done and speed to a listener. The wrapped source is created once and then reused.
 * Reports are throttled to at least 20 ms apart, except when the total has been reached. They are
 * posted to the main looper.
 */
package com.quavatro.cyvozo.network.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 下载监听进度的ResponseBody
 *
 */
public class ProgressResponseBody extends ResponseBody{
  private final ResponseBody responseBody;
  private final ProgressListener progressListener;
  private BufferedSource bufferedSource;
  /**
   * Time and byte count at the last report; speed is computed over the interval since then.
   */
  long lastRefreshUiTime = 0;
  long lastWriteBytes = 0;

  public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
    this.responseBody = responseBody;
    this.progressListener = progressListener;
  }

  @Override public MediaType contentType() {
    return responseBody.contentType();
  }

  @Override public long contentLength() {
    return responseBody.contentLength();
  }

  @Override public BufferedSource source() {
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(source(responseBody.source()));
    }
    return bufferedSource;
  }

  private Source source(Source source) {
    return new ForwardingSource(source) {
      long totalBytesRead = 0L;
      @Override public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // read() returns the number of bytes read, or -1 if this source is exhausted.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        // When the length is unknown (-1), only the 20 ms timer triggers reports, and the fraction
        // passed on is negative.
        final long total = responseBody.contentLength();
        final long finalSum = totalBytesRead;
        long curTime = System.currentTimeMillis();
        //每20毫秒或读取完成时刷新一次数据
        if (curTime - lastRefreshUiTime >= 20 || finalSum == total) {
          // Milliseconds, 0 raised to 1; speed is bytes per second. Example: 40 ms and 8000 bytes
          // gives 200000.
          long diffTime = curTime - lastRefreshUiTime;
          if (diffTime == 0) diffTime += 1;
          long diffBytes = finalSum - lastWriteBytes;
          final long networkSpeed = diffBytes * 1000 / diffTime;
          // Values are captured in finals so the posted runnable reports the numbers from this
          // read, even if later reads finish first.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              progressListener.update(finalSum, total, finalSum*1.0f/total, networkSpeed);
            }
          });
          lastRefreshUiTime = System.currentTimeMillis();
          lastWriteBytes = finalSum;
        }
        return bytesRead;
      }
    };
  }
}
