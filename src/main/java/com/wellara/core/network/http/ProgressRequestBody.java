/*
 * Streams a file as an OkHttp request body and reports upload progress as it goes. The MIME type
 * comes from the constructor, and the length is read from the file. writeTo copies the file into
 * the sink in chunks of at most 2048 bytes. After each chunk it flushes and notifies the optional
 * listener with the running total, a done flag and the id passed in.
 */
package com.wellara.core.network.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    MediaType contentType;
    File file;
    Progressive listener;
    int id;

    public ProgressRequestBody(int id, MediaType contentType, File file, Progressive listener) {
        this.id = id;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long bytesWritten = 0l;
        Source source = null;
        try {
            long total = contentLength();
            source = Okio.source(file);
            Buffer buffer = new Buffer();
            long len = 0l;
            while ((len = source.read(buffer, 2048l)) != -1) {
                sink.write(buffer, len);
                sink.flush();
                bytesWritten += len;
                if (this.listener != null) {
                    // Done is true only when the bytes written equal the length read at the start.
                    // For example, reads of 2048, 2048 and 904 bytes from a 5000-byte file report
                    // 2048, 4096 and 5000, and only the last has done true.
                    this.listener.onProgress(total, bytesWritten, total == bytesWritten, id);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The file source is closed whether the copy succeeded or threw, and the IOException
            // is rethrown above so OkHttp still sees the failure.
            if (source != null) {
                source.close();
            }
        }
    }
}
