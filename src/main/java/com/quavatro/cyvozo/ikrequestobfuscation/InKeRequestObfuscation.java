package com.quavatro.cyvozo.ikrequestobfuscation;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The request obfuscation step of IKNetworkManager's client. No request in this app names a key
 * or asks for obfuscation, so each request is passed on unchanged.
 */
public class InKeRequestObfuscation implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
