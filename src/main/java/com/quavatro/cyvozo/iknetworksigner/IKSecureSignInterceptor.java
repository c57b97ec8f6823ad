/*
 * Signs outgoing OkHttp GET and POST requests with an HMAC signature, using three credentials set
 * up in the constructor: the package name and two manifest meta-data values. Each request goes
 * through sign. It makes sure the URL carries sign_from=android, then passes the body, method, a
 * millisecond timestamp and the URL query to SecureSignHelper. It attaches the result as an
 * Authorization header together with a Client-TimeStamp header. Whenever a credential is empty,
 * the method is not GET or POST, sign_from has another value, or the helper returns an empty
 * string, the original request goes on unchanged.
 */
package com.quavatro.cyvozo.iknetworksigner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.cyvozo.logger.IKLog;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class IKSecureSignInterceptor implements Interceptor {

    private static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    private static final String HEADER_KEY_TIME_STAMP = "Client-TimeStamp";
    private static final String META_KEY_APP_ID = "ik_appid";
    private static final String META_KEY_APP_TOKEN = "ik_token";
    private static final String AUTHORIZATION_VERSION = "InkeV1";
    private static final String POST = "POST";
    private static final String GET = "GET";
    private static final String QUERY_KEY_SIGN_FROM = "sign_from";
    private static final String QUERY_VALUE_SIGN_FROM = "android";

    /**
     * Holds the bundle id, access key id and secret at indexes 0, 1 and 2, and sign reads them by
     * position.
     */
    private String[] mSecretInfo = null;

    /**
     * 使用通过 AndroidManifest 配置的签名信息进行初始化
     */
    public IKSecureSignInterceptor(Context context) {
        // Missing meta-data keys become empty strings, and present values are trimmed, so a blank
        // entry counts as invalid.
        this(context.getPackageName(), getMetaData(context, META_KEY_APP_ID), getMetaData(context, META_KEY_APP_TOKEN));
    }

    /**
     * 使用自定义签名信息进行初始化
     */
    private IKSecureSignInterceptor(String bundleID, String accessKeyID, String accessSecret) {
        this.mSecretInfo = new String[]{
                bundleID,
                accessKeyID,
                accessSecret
        };
        // Bad configuration is only logged; the interceptor is still created and later forwards
        // every request unsigned.
        if (hasInvalidSecretInfo()) {
            // accessSecret 不直接输出，只显示是否为空
            String maskedSecret = TextUtils.isEmpty(accessSecret) ? accessSecret : "***";
            String msg = String.format("配置中发现无效参数 bundleId:'%s', accessKeyId:'%s', accessSecret:'%s'", bundleID, accessKeyID, maskedSecret);
            // If IKLog throws, the message goes to the platform Log instead.
            try {
                IKLog.e("IKSecureSignInterceptor", msg);
            } catch (Throwable tr) {
                Log.e("IKSecureSignInterceptor", msg);
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The chain receives either the untouched request or a signed copy; sign never throws on
        // bad setup.
        return chain.proceed(sign(chain.request()));
    }

    private Request sign(Request request) {

        if (hasInvalidSecretInfo()) {
            return request;
        }

        // Upper-casing lets a lower-case method still match GET or POST, and the helper signs this
        // same form.
        String method = request.method().toUpperCase();

        // 此处暂不考虑 PUT/DELETE 等其他方法
        if (!(GET.equals(method) || POST.equals(method))) {
            return request;
        }

        // The parameter is added only when absent; an existing sign_from=ios stays as is, so the
        // check below skips signing.
        HttpUrl url = tryToAppendQueryParam(request.url(), QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM);

        // sign_from 已存在但值不同时不加签
        if (!hasQueryParam(url, QUERY_KEY_SIGN_FROM, QUERY_VALUE_SIGN_FROM)) {
            return request;
        }

        String bundleId = mSecretInfo[0];
        String accessKeyID = mSecretInfo[1];
        String accessSecret = mSecretInfo[2];

        // The same string is both signed and sent in Client-TimeStamp, so the receiver can rebuild
        // the signed text.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The query comes from the URL after the append, so it always contains sign_from, for
        // example "a=1&sign_from=android". This also meets the helper's rule that query must not
        // be empty.
        String query = getUrlQuery(url.toString());
        String signedStr = SecureSignHelper.sign(bundleId, getBodyStr(request), method, timestamp, query, accessSecret);

        // 如果 sign 返回了空字符串，则不修改原 request
        if (TextUtils.isEmpty(signedStr)) {
            return request;
        }

        // The copy keeps the method, body and other headers; header() replaces any existing value
        // with the same name.
        return request.newBuilder()
                .url(url)
                .header(HEADER_KEY_AUTHORIZATION, AUTHORIZATION_VERSION + " " + accessKeyID + ":" + signedStr)
                .header(HEADER_KEY_TIME_STAMP, timestamp)
                .build();
    }

    private static HttpUrl tryToAppendQueryParam(HttpUrl url, String key, String value) {
        // queryParameter returns the first value for the key, or null when the key is missing.
        boolean shouldAppend = url.queryParameter(key) == null;
        return shouldAppend
                ? url.newBuilder().addQueryParameter(key, value).build()
                : url;
    }

    private static boolean hasQueryParam(HttpUrl url, String key, String value) {
        String paramValue = url.queryParameter(key);
        return paramValue != null && paramValue.equals(value);
    }

    private static String getUrlQuery(String url) {
        try {
            // getQuery gives the raw, still-encoded text after '?', without the fragment. A parse
            // error yields "", which makes the helper return "" and leaves the request unsigned.
            String query = new URL(url).getQuery();
            return query == null ? "" : query;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getBodyStr(Request request) {
        RequestBody body = request.body();
        if (null == body) {
            return "";
        }

        // The whole body is written into an in-memory buffer and decoded with the platform default
        // charset. An IOException leaves str as "", so the signature then has an empty body line.
        Buffer buffer = new Buffer();
        String str = "";
        try {
            body.writeTo(buffer);
            str = buffer.readString(Charset.defaultCharset());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buffer.close();
        }
        return str;
    }

    private static String getMetaData(Context context, String metaKey) {
        PackageManager pm = context.getPackageManager();
        if (null == pm) {
            return "";
        }
        String value = "";
        try {
            // GET_META_DATA is required, or ai.metaData is not filled in.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (null != metaData) {
                String temp = metaData.getString(metaKey);
                value = temp == null ? "" : temp.trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    private boolean hasInvalidSecretInfo() {

        if (mSecretInfo == null) {
            return true;
        }

        // A single null or empty entry is enough to turn signing off.
        for (String s : mSecretInfo) {
            if (TextUtils.isEmpty(s)) {
                return true;
            }
        }

        return false;
    }
}
