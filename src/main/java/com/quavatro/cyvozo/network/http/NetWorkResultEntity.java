/*
 * Carries one response text, from the network or from the cache, along with its creation time,
 * headers and transport status into HttpWorker's parser.
 */
package com.quavatro.cyvozo.network.http;

import okhttp3.Headers;

public class NetWorkResultEntity {
    public String resultJsonStr;
    public long time;
    public boolean isCache = false;
    public boolean isOkHttpSuccess = true;
    public String errorMessage = "";
    public Headers headers;

    public NetWorkResultEntity(String resultJsonStr, long time) {
        this.resultJsonStr = resultJsonStr;
        this.time = time;
    }

    public NetWorkResultEntity(String result, Headers headers) {
        this.resultJsonStr = result;
        this.time = System.currentTimeMillis();
        this.headers = headers;
    }

    /**
     * Setting an error also marks transport failure, so the parser skips the text.
     */
    public void setErrorMessage(String errorMessage) {
        this.isOkHttpSuccess = false;
        this.errorMessage = errorMessage;
    }
}
