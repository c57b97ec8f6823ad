/*
 * Works like the POST builder but uses PUT: it sets Content-Length from the body, then builds with
 * the headers, URL and tag.
 */
package com.quavatro.cyvozo.network.http.request;

import android.util.Log;

import com.quavatro.cyvozo.network.http.HttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PutRequest extends BaseBodyRequest<PutRequest> {
    protected String method = "PUT";

    public PutRequest(String url) {
        super(url);
    }

    @Override
    public Request generateRequest(RequestBody body) {
        try {
            headers.put("Content-Length", String.valueOf(body.contentLength()));
        } catch (IOException e) {
            // A failed length read is logged with its stack trace, and the request is still built,
            // only without Content-Length.
            Log.e("IKNetwork", Log.getStackTraceString(e));
        }
        return HttpUtils.appendHeaders(headers).put(body).url(url).tag(tag).build();
    }
}
