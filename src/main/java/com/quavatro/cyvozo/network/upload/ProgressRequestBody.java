/*
 * Decorates a RequestBody: the content type and length come from the wrapped body. writeTo runs
 * the wrapped body through a ForwardingSink that counts bytes and passes the count, total,
 * fraction and average bytes per second to a ProgressListener.
 */
package com.quavatro.cyvozo.network.upload;

import com.quavatro.cyvozo.network.http.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a body and reports to the listener, on the writing thread, as its bytes are written.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        final long start = System.currentTimeMillis();
        // A fresh counter on each writeTo call, so a repeated write starts again at zero.
        Sink counting = new ForwardingSink(sink) {
            long written = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Elapsed whole seconds, at least 1. After 2500 ms with 1,000,000 bytes written,
                // the speed is 1,000,000 / 2 = 500,000 bytes per second.
                long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
                listener.update(written, total, written * 1.0f / total, written / seconds);
            }
        };
        // The wrapped body writes into this buffer. The listener fires as the buffer passes
        // segments to the counting sink, not on every small write.
        BufferedSink bufferedSink = Okio.buffer(counting);
        requestBody.writeTo(bufferedSink);
        // Flushing pushes the last buffered bytes through the counter, so the final update counts
        // every byte.
        bufferedSink.flush();
    }
}
