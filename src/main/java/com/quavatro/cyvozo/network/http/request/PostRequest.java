/*
 * Builds an OkHttp POST with the given body, adding a Content-Length header to the inherited
 * headers before applying them along with the URL and tag.
 */
package com.quavatro.cyvozo.network.http.request;

import android.util.Log;

import com.quavatro.cyvozo.network.http.HttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseBodyRequest<PostRequest> {
    private static final String TAG = PostRequest.class.getSimpleName();
    protected String method = "POST";

    public PostRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody body) {
        try {
            // Must run before appendHeaders reads the map; if contentLength throws, the error is
            // logged and the request is built without this header.
            headers.put("Content-Length", String.valueOf(body.contentLength()));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return HttpUtils.appendHeaders(headers)
                .post(body)
                .url(url)
                .tag(tag)
                .build();
    }
}
