/*
 * Adds a body source to BaseRequest. upBytes and params(File) store bytes or a file, and
 * generateRequestBody wraps the one that is set as application/octet-stream. R is the concrete
 * subclass, so the setters chain with its own type.
 */
package com.quavatro.cyvozo.network.http.request;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request with a body: the given bytes, else the given file, else an empty body.
 */
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {

    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    protected byte[] bs;
    protected File file;

    public BaseBodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R upBytes(byte[] bs) {
        this.bs = bs;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(File file) {
        this.file = file;
        return (R) this;
    }

    @Override
    public RequestBody generateRequestBody() {
        if (bs != null) return RequestBody.create(MEDIA_TYPE_STREAM, bs);
        if (file != null) return RequestBody.create(MEDIA_TYPE_STREAM, file);
        // An empty body with no content type, for methods that must carry a body.
        return RequestBody.create(null, new byte[0]);
    }
}
