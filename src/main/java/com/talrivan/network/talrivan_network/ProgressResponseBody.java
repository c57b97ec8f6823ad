/*
 * Wraps an OkHttp response body so that every read of its bytes also reports download progress.
 * source() lazily builds one buffered source over a forwarding source that counts the bytes read.
 * The counting source reports at most about every 20 ms, or when the count reaches the content
 * length. Each report posts the running total, the length, their ratio and a bytes-per-second
 * speed to the listener on the main thread. lastRefreshUiTime and lastWriteBytes carry the time
 * and byte count of the previous report from one read to the next.
 */
package com.talrivan.network.talrivan_network;

import android.os.Handler;
import android.os.Looper;

import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    /**
     * Starts at 0, so the first read always passes the 20 ms check and produces a report.
     */
    long lastRefreshUiTime = 0;
    long lastWriteBytes = 0;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached so that repeated source() calls share one stream and one byte count; building a
        // second wrapper would restart totalBytesRead at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                long total = responseBody.contentLength();
                final long finalSum = totalBytesRead;
                long now = System.currentTimeMillis();
                // The equality check makes sure the last chunk is reported even when it arrives
                // within 20 ms of the previous report, so the listener sees the ratio reach 1.
                if (now - lastRefreshUiTime >= 20 || (finalSum == total)) {
                    // 间隔时间
                    long elapsedMs = now - lastRefreshUiTime;
                    // The elapsed time is in milliseconds; 0 ms is raised to 1 to avoid dividing
                    // by zero. For example, 600 ms with 30000 new bytes reports 50000 bytes per
                    // second.
                    if (elapsedMs == 0) {
                        elapsedMs++;
                    }
                    // 计算下载速度。
                    final long networkSpeed = (finalSum - lastWriteBytes) * 1000 / elapsedMs;
                    // A new main-looper Handler is made per report, so update() always runs on the
                    // main thread whatever thread is reading the body.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressListener.update(finalSum, total, finalSum * 1.0f / total, networkSpeed);
                        }
                    });
                    // Both are updated after posting, so the next speed covers only the bytes read
                    // since this report.
                    lastRefreshUiTime = System.currentTimeMillis();
                    lastWriteBytes = finalSum;
                }
                return bytesRead;
            }
        };
    }
}
