/*
 * Bridges a Flutter method channel to native HTTP and file-upload code. onMethodCall routes each
 * method name to a handler that reads the call's arguments, with timeouts defaulting to 0, and
 * starts the request. OkHttp callbacks later turn the response into text through readBody, log the
 * headers, close the response and answer through a result wrapper. uploadWithType instead uses
 * FileUploader, answers with a JSON string on both success and failure, and streams progress
 * fractions to Dart on a second channel. The messenger given to the constructor is kept in a
 * static field, which uploadWithType reads to open that channel.
 */
package com.talrivan.network.talrivan_network;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quavatro.cyvozo.file.upload.manager.FileUploader;
import com.quavatro.cyvozo.file.upload.manager.IKUploadManager;
import com.quavatro.cyvozo.file.upload.manager.UploadConfig;
import com.quavatro.cyvozo.file.upload.manager.UploadListener;
import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * Handles calls on the "talrivan_network" channel. Each branch answers the Dart caller once, either
 * directly through result or through a wrapper that is handed the result.
 */
public class TalrivanNetworkPlugin implements MethodChannel.MethodCallHandler {
    static final String TAG = "TalrivanNetworkPlugin";
    /**
     * Static and overwritten by every instance constructed, so the most recently built plugin
     * decides which messenger the upload progress messages go to.
     */
    static BinaryMessenger binaryMessenger;
    private static Gson gson = new Gson();

    public TalrivanNetworkPlugin(BinaryMessenger binaryMessenger) {
        TalrivanNetworkPlugin.binaryMessenger = binaryMessenger;
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel =
                new MethodChannel(registrar.messenger(), "talrivan_network");
        channel.setMethodCallHandler(new TalrivanNetworkPlugin(registrar.messenger()));
    }

    /**
     * Only the upload configuration is used; the context argument is not passed on.
     */
    public static void init(Context context, UploadConfig uploadConfig) {
        IKUploadManager.getInstance().init(uploadConfig);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "enableVerifyCertificate":
                enableVerifyCertificate(call, result);
                break;
            case "setLogEnable":
                setLogEnable(call, result);
                break;
            case "get":
                ikHttpGet(call, result);
                break;
            case "post":
                ikHttpPost(call, result);
                break;
            case "put":
                ikHttpPut(call, result);
                break;
            case "upload":
                ikHttpUpload(call, result);
                break;
            case "download":
                ikHttpDownload(call, result);
                break;
            case "uploadWithType":
                uploadWithType(call, result);
                break;
            default:
                // Unknown method names are answered with notImplemented, so the Dart caller gets
                // an error rather than waiting for a reply.
                result.notImplemented();
                break;
        }
    }

    ///////////////////////////以下为具体的网络实现逻辑///////////////////////////////////

    /**
     * 是否开启证书校验
     */
    private void enableVerifyCertificate(MethodCall call, MethodChannel.Result result) {
        // Passed through unchanged, so a missing argument reaches FlutterHttp as null.
        Boolean enableCertificate = call.argument("enableCertificate");
        FlutterHttp.enableVerifyCertificate(enableCertificate);
        result.success(null);
    }

    /**
     * 是否开启日志
     */
    private void setLogEnable(MethodCall call, MethodChannel.Result result) {
        // As with the certificate flag, a missing enableLog argument is forwarded as null.
        Boolean enableLog = call.argument("enableLog");
        FlutterHttp.setLogEnable(enableLog);
        result.success(null);
    }

    /**
     * get请求
     */
    private void ikHttpGet(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        Map<String, String> headers = call.argument("headers");
        Map<String, String> queryParams = call.argument("queryParams");

        int connectTimeout = getTimeout(call, "connectTimeout");
        int readTimeout = getTimeout(call, "readTimeout");
        int writeTimeout = getTimeout(call, "writeTimeout");

        // Created before the request starts, so both the failure and the response callbacks answer
        // through the same wrapper.
        final MethodResultWrapper resultWrapper = new MethodResultWrapper(result);
        FlutterHttp.get(url, headers, queryParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttp.handleFailedResponse(e, resultWrapper);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = readBody(response, resultWrapper);
                // Null means readBody has already closed the response and answered with the
                // failure, so returning here avoids sending a second reply.
                if (responseStr == null) {
                    return;
                }

                // A non-2xx response also reaches this point, carrying the empty string from
                // readBody, so Dart receives "" as a success for error statuses.
                logResponseHeaders("get", url, response.headers());
                // The body has already been read into responseStr, so the response is closed
                // before answering.
                response.close();
                resultWrapper.success(responseStr);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    /**
     * post请求
     */
    private void ikHttpPost(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        // Unlike put, which expects a map, body is left untyped here and passed to FlutterHttp as
        // it arrives.
        Object body = call.argument("body");
        Map<String, String> queryParams = call.argument("queryParams");
        Map<String, String> headers = call.argument("headers");

        int connectTimeout = getTimeout(call, "connectTimeout");
        int readTimeout = getTimeout(call, "readTimeout");
        int writeTimeout = getTimeout(call, "writeTimeout");

        final MethodResultWrapper resultWrapper = new MethodResultWrapper(result);
        FlutterHttp.post(url, body, queryParams, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttp.handleFailedResponse(e, resultWrapper);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = readBody(response, resultWrapper);
                if (responseStr == null) {
                    return;
                }

                logResponseHeaders("post", url, response.headers());
                response.close();
                resultWrapper.success(responseStr);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    /**
     * put请求
     */
    private void ikHttpPut(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        Map<String, Object> body = call.argument("body");
        Map<String, String> queryParams = call.argument("queryParams");
        Map<String, String> headers = call.argument("headers");

        int connectTimeout = getTimeout(call, "connectTimeout");
        int readTimeout = getTimeout(call, "readTimeout");
        int writeTimeout = getTimeout(call, "writeTimeout");

        final MethodResultWrapper resultWrapper = new MethodResultWrapper(result);
        FlutterHttp.put(url, body, queryParams, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttp.handleFailedResponse(e, resultWrapper);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = readBody(response, resultWrapper);
                if (responseStr == null) {
                    return;
                }

                logResponseHeaders("put", url, response.headers());
                response.close();
                resultWrapper.success(responseStr);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    /**
     * 上传文件
     */
    private void ikHttpUpload(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        String filePath = call.argument("filePath");
        Map<String, String> queryParams = call.argument("queryParams");
        Map<String, String> headers = call.argument("headers");

        int connectTimeout = getTimeout(call, "connectTimeout");
        int readTimeout = getTimeout(call, "readTimeout");
        int writeTimeout = getTimeout(call, "writeTimeout");

        final MethodResultWrapper resultWrapper = new MethodResultWrapper(result);
        // filePath is handed to FlutterHttp.upload as is; the reply is the response text, handled
        // the same way as get, post and put.
        FlutterHttp.upload(url, filePath, queryParams, headers, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FlutterHttp.handleFailedResponse(e, resultWrapper);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = readBody(response, resultWrapper);
                if (responseStr == null) {
                    return;
                }

                logResponseHeaders("upload", url, response.headers());
                response.close();
                resultWrapper.success(responseStr);
            }
        }, connectTimeout, readTimeout, writeTimeout);
    }

    /**
     * 下载文件
     */
    private void ikHttpDownload(MethodCall call, MethodChannel.Result result) {
        String url = call.argument("url");
        String filePath = call.argument("filePath");
        int connectTimeout = getTimeout(call, "connectTimeout");
        int readTimeout = getTimeout(call, "readTimeout");
        int writeTimeout = getTimeout(call, "writeTimeout");

        // No OkHttp callback is built here; the wrapper itself goes to FlutterHttp.download, which
        // is responsible for answering the call.
        FlutterHttp.download(url, filePath, new MethodResultWrapper(result), connectTimeout, readTimeout, writeTimeout);
    }

    /**
     * 上传资源
     */
    private void uploadWithType(MethodCall call, MethodChannel.Result result) {
        String type = call.argument("type");
        String filePath = call.argument("filePath");
        String opt = call.argument("opt");
        String task = call.argument("task");

        // Only the task argument is sent as a URL parameter; type and opt are passed to the
        // uploader separately.
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("task", task);

        // A new channel object is made for each upload, but every one uses the same channel name,
        // so Dart cannot tell concurrent uploads apart by channel.
        BasicMessageChannel progressSender = new BasicMessageChannel(binaryMessenger, "upload_with_type_progress", StandardMessageCodec.INSTANCE);
        Handler handler = new Handler(Looper.getMainLooper());

        new FileUploader().upload(type, filePath, urlParams, opt, new UploadListener() {
            @Override
            public void onStart() {
                sendProgress(progressSender, handler, 0);
            }

            @Override
            public void onProgress(long totalSize, long uploadSize) {
                // A fraction of the whole, for example 250 of 1000 bytes sends 0.25; a totalSize
                // of 0 gives NaN or infinity from float division.
                float progress = uploadSize * 1.0f / totalSize;
                sendProgress(progressSender, handler, progress);
            }

            @Override
            public void onSuccess(String url, String md5) {
                Map<String, Object> resultMap = new HashMap<>();
                // dm_error 0 marks success, and the URL and MD5 are nested under data in the JSON
                // string.
                resultMap.put("dm_error", 0);
                resultMap.put("err_msg", "上传成功");
                Map<String, String> data = new HashMap<>();
                data.put("url", url);
                data.put("md5", md5);
                resultMap.put("data", data);
                String json = gson.toJson(resultMap);
                // The reply is sent before the final progress of 1 is posted.
                result.success(json);

                sendProgress(progressSender, handler, 1);
            }

            @Override
            public void onFailure(int code, String msg) {
                Map<String, Object> resultMap = new HashMap<>();
                // Failures are answered through success rather than error, so the Dart side must
                // read dm_error for the code and err_msg for the message.
                resultMap.put("dm_error", code);
                resultMap.put("err_msg", msg);
                String json = gson.toJson(resultMap);
                result.success(json);

                // Progress is reset to 0 after a failure, so a listener does not keep showing a
                // partial value.
                sendProgress(progressSender, handler, 0);
            }
        });
    }

    /**
     * Posting through the main-looper handler sends each progress message from the main thread,
     * whatever thread the upload listener is called on.
     */
    private void sendProgress(BasicMessageChannel<Object> progressSender, Handler handler, float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressSender.send(progress);
            }
        });
    }

    ////////////////////////////////以下均为内部方法/////////////////////////////////////////////

    /**
     * The body of a 2xx response as text, else "". A failed read closes the response, answers
     * the failure and gives null.
     */
    private static String readBody(Response response, MethodResultWrapper resultWrapper) {
        // Starts as "" so that non-2xx responses, and 2xx responses without a body, both give an
        // empty string rather than null.
        String responseStr = "";
        if (response.isSuccessful()) {
            if (response.body() != null) {
                try {
                    responseStr = response.body().string();
                } catch (IOException e) {
                    // Closed before answering because the caller returns early on null and never
                    // reaches its own close().
                    response.close();
                    FlutterHttp.handleFailedResponse(e, resultWrapper);
                    return null;
                }
            }
        }
        return responseStr;
    }

    private int getTimeout(MethodCall call, String key) {
        // A missing key or a null value both give 0; how FlutterHttp treats a timeout of 0 is
        // decided there.
        if (call.hasArgument(key)) {
            Integer value = call.argument(key);
            if (value != null) {
                return value.intValue();
            }
        }
        return 0;
    }

    private static void logResponseHeaders(String method, String url, Headers responseHeaders) {
        // Only the path of the URL is logged, so query parameters stay out of the log; any
        // exception from parsing or logging is swallowed, so logging cannot stop the reply that
        // follows.
        try {
            String path = Uri.parse(url).getPath();
            IKLog.i(TAG, method + " <- " + path + "\n" + "responseHeaders:" + responseHeaders);
        } catch (Exception error) {}
    }
}
