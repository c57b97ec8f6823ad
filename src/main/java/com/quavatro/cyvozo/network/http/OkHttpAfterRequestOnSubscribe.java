/*
 * Turns an OkHttp call into a one-shot emitter source. On each subscription it enqueues a fresh
 * copy of the request, passes the body and headers through the response interceptors, emits one
 * result and completes. Only socket timeouts are reported as stream errors, so only they reach a
 * retryWhen further down the chain. Other I/O failures become an emitted result that carries the
 * error message.
 */
package com.quavatro.cyvozo.network.http;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.functions.Action1;
import rx.functions.Cancellable;

public class OkHttpAfterRequestOnSubscribe implements Action1<Emitter<NetWorkResultEntity>> {
    private Call call;
    private OkHttpClient client;

    public OkHttpAfterRequestOnSubscribe(OkHttpClient client, Call call) {
        this.call = call;
        this.client = client;
    }

    @Override
    public void call(final Emitter<NetWorkResultEntity> emitter) {
        Callback responseCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException) {
                    emitter.onError(e);
                } else {
                    // Other failures still emit a value, with an empty body, no headers and the
                    // exception message, so subscribers see them through onNext.
                    NetWorkResultEntity networkResponse = new NetWorkResultEntity("", null);
                    networkResponse.setErrorMessage(e.getMessage());
                    networkResponse = NetworkRspInterceptor.intercept(networkResponse);
                    emitter.onNext(networkResponse);
                    emitter.onCompleted();
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string;
                try {
                    string = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body is handled like a request failure: a read
                    // timeout errors the stream, and any other error emits an error result.
                    onFailure(call, e);
                    return;
                }
                Headers headers = response.headers();
                NetWorkResultEntity networkResponse = new NetWorkResultEntity(string, headers);
                networkResponse = NetworkRspInterceptor.intercept(networkResponse);
                emitter.onNext(networkResponse);
                emitter.onCompleted();
                response.body().close();
            }
        };

        // A new call is built from the stored call's request because an OkHttp call can be
        // executed only once. Each resubscription on retry therefore needs its own call.
        final Call subscriptionCall = client.newCall(call.request());
        // Cancels only the call enqueued for this subscription.
        emitter.setCancellation(new Cancellable() {
            @Override
            public void cancel() throws Exception {
                subscriptionCall.cancel();
            }
        });
        subscriptionCall.enqueue(responseCallback);
    }
}
