/*
 * Coordinates on-demand log uploads through a process-wide singleton. init stores the config once
 * and, when an activity first resumes, schedules queryFetchTask. That task asks the status URL
 * whether logs are wanted; a status of 1 starts an upload, and a successful upload reports the
 * returned url to the result URL through confirmFetchResult. Callers can also upload directly, add
 * extra file paths, or register a shake detector that uploads on each shake. Every network and
 * upload path needs init to have run first, because mConfig stays null until then.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.log.upload.model.QueryStatusModel;
import com.quavatro.cyvozo.log.upload.shake.IKShakeShake;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class IKLogUploadManager {
    public static final String TAG = "IKLogUploadManager";
    /**
     * The value of data.status in the query response that starts an upload. Any other status is
     * only logged.
     */
    private static final int STATE_NEED_UPLOAD = 1;
    private static final String FIELD_APP_NAME = "app_name";
    private static final String FIELD_RESULT = "result";
    private static final String FIELD_URL = "url";
    /**
     * Eager singleton: the constructor runs when the class loads and creates a Handler bound to
     * the main looper.
     */
    private static final IKLogUploadManager ourInstance = new IKLogUploadManager();
    private LogUploadConfig mConfig;
    private Handler mHandler;
    private IKShakeShake mIKShakeShake;
    /**
     * A copy-on-write set accepts adds from several threads and ignores duplicate paths.
     */
    private CopyOnWriteArraySet<String> mPaths;//要上传的路径

    private IKLogUploadManager() {
        mPaths = new CopyOnWriteArraySet<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static IKLogUploadManager getInstance() {
        return ourInstance;
    }


    /**
     * Validation runs before the already-initialized check, so even a repeated call throws on a
     * bad config. A valid repeat is logged and ignored, keeping the first config and its lifecycle
     * callback. Both URL getters default to empty in LogUploadConfig, so an implementation must
     * override both or this throws.
     */
    public void init(LogUploadConfig config) {
        if (config == null) {
            throw new RuntimeException("LogUploadConfig is NULL!!!");
        }
        if (config.getContext() == null) {
            throw new IllegalArgumentException("Context is empty.");
        }

        if (TextUtils.isEmpty(config.getResultUpdateUrl())) {
            throw new IllegalArgumentException("Result update url is empty, check your 'getResultUpdateUrl' function.");
        }

        if (TextUtils.isEmpty(config.getStatusQueryUrl())) {
            throw new IllegalArgumentException("Status query url is empty, check your 'getStatusQueryUrl' function.");
        }

        if (mConfig != null) {
            IKLog.w(TAG, "IKLogUploader has been initialized, reject to re-initialize.");
            return;
        }

        mConfig = config;

        ((Application) mConfig.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        ((Application) mConfig.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);

                        // Looper.getQueue exists only from API 23. There, the query runs once the
                        // main thread has no pending work, and returning false removes the idle
                        // handler so it fires only once. Older versions fall back to a fixed
                        // 10-second delay.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                                @Override
                                public boolean queueIdle() {
                                    queryFetchTask();
                                    return false;
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryFetchTask();
                                }
                            }, 10 * 1000);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                }
        );

        IKLog.i(TAG, "IKLogUploader is initialized.");
    }

    //查询上传指令
    public void queryFetchTask() {
        if (mConfig == null) {
            IKLog.e(TAG, "IKLogUploadManager is not initialized, reject to query fetch task.");
            return;
        }

        IKLog.d(TAG, "querying log fetch task ...");
        BaseRequest request = new BaseRequest();
        // The URL gets query parameters from the atom model through Trackers.makeUrl, and the JSON
        // body carries the business name under app_name.
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getStatusQueryUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;

        request.reqBody = new HashMap<>();
        request.reqBody.put(FIELD_APP_NAME, mConfig.getBizName());

        BaseResponse<QueryStatusModel> response = new BaseResponse<>(QueryStatusModel.class);

        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<QueryStatusModel>() {

            @Override
            public void onFailure(int networkError) {
                IKLog.e(TAG, "query log fetch task failed, caused by network request, network error code: " +
                        networkError + ".");
            }

            @Override
            public void onSuccess(QueryStatusModel response) {

                // A response with no data counts as a failure, and no upload is started.
                if (response == null || response.data == null) {
                    IKLog.e(TAG, "query log fetch task failed, caused by parse response failed!");
                    return;
                }

                if (response.data.status == STATE_NEED_UPLOAD) {
                    IKLog.i(TAG, "query log fetch task successfully , be ready to upload log file.");
                    // Uploads the current path set plus the logger's current log file. The url is
                    // confirmed to the server only on success.
                    upload(new LogUploadListener() {
                        @Override
                        public void onStart() {
                            IKLog.i(TAG, "Start to fetch log file.");
                        }

                        @Override
                        public void onProgress(long current, long total) {

                        }

                        @Override
                        public void onSuccess(String url) {
                            IKLog.i(TAG, "Fetch log file successfully.");
                            confirmFetchResult(url);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            IKLog.e(TAG, "Fetch log file failed, error code: " + code + ", error msg: " + message);
                        }
                    });
                } else {
                    IKLog.i(TAG, "query log fetch task successfully, not need to upload log file, status: " + response.data.status + ".");
                }
            }
        });
    }

    //确认下载成功
    public void confirmFetchResult(String url) {
        if (mConfig == null) {
            IKLog.e(TAG, "IKLogFetcher is not initialized, reject to confirm fetch result.");
            return;
        }

        IKLog.d(TAG, "confirming log file fetch result ...");
        BaseRequest request = new BaseRequest();
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getResultUpdateUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.JSON;

        request.reqBody = new HashMap<>();
        request.reqBody.put(FIELD_APP_NAME, mConfig.getBizName());

        // Builds a body shaped like {"app_name": bizName, "result": {"url": url}}. The url is
        // added after the map goes into the body, but it is the same map object, so the url is
        // still sent.
        HashMap<String, String> result = new HashMap<>();
        request.reqBody.put(FIELD_RESULT, result);

        result.put(FIELD_URL, url);

        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);

        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<BaseModel>() {

            @Override
            public void onFailure(int networkError) {
                IKLog.e(TAG, "Confirm log file fetch result failed, caused by network request, network error code: " +
                        networkError + ".");
            }

            @Override
            public void onSuccess(BaseModel response) {

                if (response == null) {
                    IKLog.e(TAG, "Confirm log file fetch result failed, no response.");
                    return;
                }

                // A dm_error of 0 means the server accepted the result. Any other code is logged
                // together with error_msg.
                if (response.dm_error == 0) {
                    IKLog.i(TAG, "Confirm log file fetch result successfully.");
                } else {
                    IKLog.e(TAG, "Confirm log file fetch result failed, error code: " +
                            response.dm_error + ", error msg: " + response.error_msg + ".");
                }
            }
        });
    }

    /**
     * Empty or null paths are rejected. Added paths stay in the set for every later upload, since
     * nothing here removes them.
     */
    public void addPath(String path) {
        if (TextUtils.isEmpty(path)) {
            IKLog.e(TAG, "can not add an empty path.");
            return;
        }
        mPaths.add(path);
    }

    /**
     * 调用此方法注册摇一摇
     */
    public void registerShake(final LogUploadListener listener) {
        // Unlike the other entry points, this throws rather than logging when init has not run.
        // Registering again pauses and replaces the previous detector, so only one detector
        // listens at a time.
        if (mConfig == null)
            throw new RuntimeException("You should init 'IKLogUploadManager' First!!!");
        if (mIKShakeShake != null)
            mIKShakeShake.onPause();
        mIKShakeShake = new IKShakeShake(mConfig.getContext());
        mIKShakeShake.onResume();
        mIKShakeShake.setOnShakeListener(new IKShakeShake.OnShakeListener() {
            @Override
            public void onShake() {
                // Pausing the detector during an upload keeps another shake from starting a second
                // upload. The wrapper resumes it on success or failure and forwards each callback
                // to listener only when listener is non-null.
                if (mIKShakeShake != null)
                    mIKShakeShake.onPause();
                LogUploadListener wrapper = new LogUploadListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        if (listener != null)
                            listener.onProgress(current, total);
                    }

                    @Override
                    public void onSuccess(String url) {
                        if (mIKShakeShake != null)
                            mIKShakeShake.onResume();
                        if (listener != null) {
                            listener.onSuccess(url);
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (mIKShakeShake != null)
                            mIKShakeShake.onResume();
                        if (listener != null) {
                            listener.onFailure(code, message);
                        }
                    }
                };
                upload(wrapper);
            }
        });
        IKLog.i(TAG, "register shake successfully.");
    }

    /**
     * 注销摇一摇
     * 解除绑定
     * 置空引用
     */
    public void unRegisterShake() {
        // Removes every pending callback and message on mHandler before pausing and dropping the
        // detector. Calling this with no detector registered only logs.
        mHandler.removeCallbacksAndMessages(null);
        if (mIKShakeShake != null) {
            mIKShakeShake.onPause();
            mIKShakeShake = null;
            IKLog.i(TAG, "unregister shake successfully.");
            return;
        }
        IKLog.i(TAG, "need not to unregister shake.");
    }


    /**
     * When the logger config has a log path, that path is added to mPaths and stays there for
     * later uploads. The set itself is passed on, not a copy.
     */
    public void upload(LogUploadListener listener) {
        CopyOnWriteArraySet<String> uploadFiles;
        String currentLogName = null;
        if (IKLog.getLoggerConfig() != null)
            currentLogName = IKLog.getLoggerConfig().logPath;
        if (mPaths != null && !TextUtils.isEmpty(currentLogName)) {
            mPaths.add(currentLogName);
        }
        uploadFiles = mPaths;
        upload(uploadFiles, listener);
    }


    /**
     * Each call builds a new LogUploader for the given files and listener. Without init, it only
     * logs, and the listener gets no callback at all.
     */
    public void upload(CopyOnWriteArraySet<String> uploadFiles, LogUploadListener listener) {
        if (mConfig == null) {
            IKLog.e(TAG, "You should init loguploader First!!!");
            return;
        }
        LogUploader uploader = new LogUploader(mConfig, uploadFiles, listener);
        uploader.upload();
    }
}
