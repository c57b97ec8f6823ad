package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpHeaders;

import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request of the upload and download queues: url, headers and query params; the subclass
 * gives the method and the body.
 */
public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected String baseUrl;
    protected Object tag;
    protected HttpHeaders headers = new HttpHeaders();
    protected Params params = new Params();

    public BaseRequest(String url) {
        this.url = url;
        this.baseUrl = url;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public abstract RequestBody generateRequestBody();

    public abstract Request generateRequest(RequestBody body);

    /**
     * Query params; a key may carry several values.
     */
    public static class Params {
        public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    }
}
