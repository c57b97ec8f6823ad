/*
 * Builds an OkHttp GET from the inherited headers, base URL, URL parameters and tag; it sends no
 * body.
 */
package com.quavatro.cyvozo.network.http.request;

import com.quavatro.cyvozo.network.http.HttpUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends BaseRequest<GetRequest> {

    protected String method = "GET";

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public RequestBody generateRequestBody() {
        return null;
    }

    @Override
    public Request generateRequest(RequestBody body) {
        Request.Builder request = HttpUtils.appendHeaders(headers);
        // Overwrites the inherited url with baseUrl joined to params.urlParamsMap, so repeated
        // calls start again from baseUrl.
        url = HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        return request
                .get()
                .url(url)
                .tag(tag)
                .build();
    }

}
