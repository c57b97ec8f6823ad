/*
 * Gathers every regular file under a set of log directories on a background thread, packs them
 * into one timestamped zip and uploads it in two network steps. upload starts a thread that runs
 * zipLogs, which flushes the logger, collects files through getFileList and zips them with
 * appendToZip, whose listener hands the finished zip to uploadLogs. uploadLogs computes the zip's
 * MD5, posts its metadata to the token URL, then PUTs the file to the URL and headers returned by
 * the server. Every listener callback is posted to the main thread, and once the zip exists each
 * finishing path deletes it. Failures are reported as codes 1001 to 1005.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.atom.AtomManager;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.file.upload.model.ReqUploadUrlModel;
import com.quavatro.cyvozo.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.cyvozo.log.upload.model.TrackLogResult;
import com.quavatro.cyvozo.file.upload.model.UploadFileModel;
import com.quavatro.cyvozo.file.upload.model.UploadUrlResultEntity;
import com.quavatro.cyvozo.file.upload.utils.IKUploadMd5Utils;
import com.quavatro.cyvozo.log.upload.utils.IKStorageUtils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.tracker.Trackers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    /**
     * Stored by reference from the constructor, so paths the caller adds or removes before the
     * worker thread iterates them are seen; the copy-on-write set lets that iteration run while
     * other threads modify it.
     */
    private CopyOnWriteArraySet<String> mPaths;
    private LogUploadConfig mConfig;
    private LogUploadListener mLogUploadListener;
    /**
     * Bound to the main looper, so listener methods run on the main thread whether they were
     * raised by the zip worker thread or by a network callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public LogUploader(LogUploadConfig logConfig, CopyOnWriteArraySet<String> paths, LogUploadListener listener) {
        this.mConfig = logConfig;
        this.mPaths = paths;
        this.mLogUploadListener = listener;
    }

    /**
     * Returns at once; each call starts its own thread and produces its own zip, so two calls run
     * concurrently without sharing a file unless they hit the same millisecond.
     */
    public void upload() {
        Runnable zipTask = new Runnable() {
            @Override
            public void run() {
                zipLogs(mPaths);
            }
        };
        Thread zipThread = new Thread(zipTask);
        zipThread.setName("LogUploadTask");
        zipThread.start();
    }

    /**
     * Collects all files under the given log directories, zips them into one file and uploads it.
     */
    private void zipLogs(CopyOnWriteArraySet<String> logPaths) {
        // Before zipLogs, flush the logger to avoid lost logs that is in memory.
        IKLog.flush();
        // onStart is posted before the path check, so even an empty or null path set yields
        // onStart followed by onFailure 1001.
        if (mLogUploadListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogUploadListener.onStart();
                }
            });
        }
        if (logPaths == null || logPaths.size() <= 0) {
            if (mLogUploadListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLogUploadListener.onFailure(1001, "No LogPaths");
                    }
                });
            }
            return;
        }
        // The zip is named after the current time in milliseconds under the storage root, for
        // example <root>/1700000000000.zip.
        String apkLogZipPath = IKStorageUtils.getRootPath(mConfig.getContext()) + File.separator + System.currentTimeMillis() + ".zip";
        File appFile = new File(apkLogZipPath);
        // A failed createNewFile is only printed; appendToZip opens its own FileOutputStream
        // later, which either creates the file or fails into onError and code 1003.
        if (!appFile.exists()) {
            try {
                appFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        ArrayList<File> fileList = new ArrayList<>();

        for (String logPath : logPaths) {
            File logDir = new File(logPath);
            // Paths that are missing, not directories or unlistable are skipped silently here, so
            // one bad path does not stop the others from being zipped.
            if (!logDir.exists() || !logDir.isDirectory() || logDir.listFiles() == null) {
                continue;
            }
            // Each path gets a fresh accumulator whose contents are merged into fileList; a null
            // result adds nothing.
            ArrayList<File> tempFileList = getFileList(logPath, new ArrayList<File>());
            if (tempFileList != null) {
                fileList.addAll(tempFileList);
            }
        }

        // Failure code 1002 covers both empty directories and paths that exist but yielded no
        // regular files. The empty zip created above is deleted in this case.
        if (fileList.size() <= 0) {
            LogUploader.delete(appFile);
            if (mLogUploadListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLogUploadListener.onFailure(1002, "Nothing in LogPath or LogPath is Wrong");
                    }
                });
            }
            return;
        }

        // Pack all logs in one zip file.
        this.appendToZip(appFile, fileList, new ZipFileListener() {
            @Override
            public void onZipped(File oldFile) {
                uploadLogs(appFile);
            }

            @Override
            public void onError(Exception e) {
                LogUploader.delete(appFile);
                if (mLogUploadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The partially written zip has already been deleted.
                            mLogUploadListener.onFailure(1003, "ZipError");
                        }
                    });
                }
            }
        });
    }

    /**
     * Recursively adds all files under the given directory to fileList.
     * Returns null if the path is empty, missing or not a directory.
     */
    private ArrayList<File> getFileList(String path, ArrayList<File> fileList) {
        // Fills the list passed in and returns that same list; recursive calls rely on the shared
        // list and ignore the return value.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // if path not exists, maybe path is wrong.
            IKLog.e("IKLogUploadManager", "Find a non-existent path!!!  path info: " + path);
            return null;
        }
        if (!dir.isDirectory()) {
            // if is not folder, maybe path is wrong.
            IKLog.e("IKLogUploadManager", "Find a path which is not dir!!!  path info: " + path);
            return null;
        }
        // listFiles gives null on an I/O error, and that case is treated like an empty directory.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    getFileList(file.getAbsolutePath(), fileList);
                } else if (file.isFile()) {
                    fileList.add(file);
                }
            }
        }

        return fileList;
    }

    /**
     * Writes each non-null file as one zip entry, then reports completion or the first IOException
     * through the listener.
     */
    public void appendToZip(File output, Iterable<File> paths, ZipFileListener listener) {
        ZipOutputStream zip = null;
        try {
            // Overwrites any existing content of the output file.
            zip = new ZipOutputStream(new
                    java.io.FileOutputStream(output));

            int count = 1;
            for (final File file : paths) {
                if (file != null) {
                    String fileName = file.getAbsolutePath();
                    // Entry names are a running counter plus the base name, so /a/log.txt and
                    // /b/log.txt become 1_log.txt and 2_log.txt and never collide; a path with no
                    // slash keeps its full name and does not advance the counter.
                    int i = fileName.lastIndexOf("/");
                    if (i != -1) {
                        fileName = count++ + "_" + fileName.substring(i + 1);
                    }
                    zip.putNextEntry(new ZipEntry(fileName));
                    // Opening the input can throw FileNotFoundException, so a file removed between
                    // listing and zipping fails the whole zip and reaches onError.
                    final FileInputStream input = new FileInputStream(file);
                    // If copying throws, the input stream and the zip stream are closed and
                    // the listener gets onError.
                    try {
                        copyStream(input, zip);
                    } finally {
                        input.close();
                    }
                    zip.closeEntry();
                }
            }

            // finish writes the zip's central directory; onZipped is called only after close, so
            // the file handed on for upload is complete.
            zip.finish();
            zip.close();
            if (listener != null) {
                listener.onZipped(output);
            }
        } catch (final IOException e) {
            // The stream is closed here as well, so the file can be deleted by the listener;
            // errors while closing are ignored.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignore) {
                }
            }
            if (listener != null) {
                listener.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1; neither stream is closed here, so the
     * caller keeps ownership of both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws
            IOException {
        final byte[] buffer = new byte[2048];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

    /**
     * A failed delete is only logged as a warning, and any exception, including the
     * NullPointerException from a null file, is swallowed.
     */
    public static void delete(File file) {
        try {
            boolean r = file.delete();
            if (!r) {
                Log.w("Uploader", "delete file failed, file = " + file);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs on the zip worker thread; it builds one upload model describing the zip and requests an
     * upload URL for it.
     */
    private void uploadLogs(File appZipFile) {
        final ReqUploadUrlModel reqUploadUrlModel = new ReqUploadUrlModel();
        final UploadFileModel uploadFileModel = new UploadFileModel();
        uploadFileModel.filePath = appZipFile.getAbsolutePath();
        uploadFileModel.type = "log";
        uploadFileModel.length = appZipFile.length();
        // The task name joins the business name and the current time, for example
        // feedback/1700000000000.
        uploadFileModel.task = mConfig.getBizName() + "/" + System.currentTimeMillis();
        reqUploadUrlModel.uid = AtomManager.getInstance().getAtomModel().getUid();
        // Must run before getUploadRequestJson, which reads the base64 digest into the request
        // body.
        generateMd5AndBase64(uploadFileModel, appZipFile);
        // Add current params to request token.
        ArrayList<UploadFileModel> models = new ArrayList<UploadFileModel>();
        models.add(uploadFileModel);
        reqUploadUrlModel.entityList = models;

        HashMap<String, Object> param = new HashMap<String, Object>();
        JSONArray json = getUploadRequestJson(reqUploadUrlModel.entityList);
        // The JSON array is serialized and parsed back into ReqUploadUrlParamEntity objects, which
        // form the request body under the key resource.
        param.put("resource", Jsons.parseJson2List(json.toString(), ReqUploadUrlParamEntity.class));

        BaseRequest request = new BaseRequest();

        // The token URL gets extra query data from the atom model's map, built through the
        // tracker.
        request.reqUrl = Trackers.getInstance().makeUrl(mConfig.getTokenUrl(), AtomManager.getInstance().getAtomModel().toNewMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.reqBody = param;

        BaseResponse response = new BaseResponse(UploadUrlResultEntity.class);

        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<UploadUrlResultEntity>() {
            @Override
            public void onSuccess(UploadUrlResultEntity bean) {
                // Any missing part of the token response counts as failure code 1004. This path
                // deletes the zip, like the onFailure path below.
                if (bean == null || bean.response == null || bean.response.size() == 0 || bean.response.get(0) == null || bean.response.get(0).headers == null) {
                    LogUploader.delete(appZipFile);
                    if (mLogUploadListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLogUploadListener.onFailure(1004, "Get Token Failed");
                            }
                        });
                    }
                    return;
                }

                // Only one model was added, so this is the same object as the outer
                // uploadFileModel; it is paired with the first entry of the server response.
                final UploadFileModel uploadFileModel = reqUploadUrlModel.entityList.get(0);
                uploadFileModel.uploadUrlEntity = bean.response.get(0);
                uploadFileModel.uploadState = 0;

                // Flattens the header map to the first value per key; keys whose value list is
                // null or starts with null are dropped.
                LinkedHashMap<String, List<String>> originalHeader = new LinkedHashMap<>(uploadFileModel.uploadUrlEntity.headers);
                LinkedHashMap<String, String> headerRequests = new LinkedHashMap<>();
                for (String key : originalHeader.keySet()) {
                    List<String> headerResponse = originalHeader.get(key);
                    if (headerResponse != null && headerResponse.get(0) != null) {
                        headerRequests.put(key, headerResponse.get(0));
                    }
                }

                UploadRequest request = new UploadRequest();
                request.filePath = uploadFileModel.filePath;
                request.reqUrl = uploadFileModel.uploadUrlEntity.url;
                request.reqType = IKNetworkManager.REQ_TYPE.PUT;
                // Looked up with the exact key Content-Type, so a header returned under a
                // differently cased key leaves contentType null.
                request.contentType = headerRequests.get("Content-Type");
                // Uploads the zip by PUT to the server-supplied URL, sending the flattened headers
                // with it.
                IKNetworkManager.getInstance().putAsyncHttp(request, headerRequests, new ProgressListener() {
                    @Override
                    public void onProgress(final long totalSize, final long currSize, boolean done, int id) {
                        if (mLogUploadListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLogUploadListener.onProgress(totalSize, currSize);
                                }
                            });
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinished() {
                        // The zip is deleted after the upload finishes, in both branches below.
                        LogUploader.delete(appZipFile);
                        // uploadUrlEntity was set before the PUT began, so this branch reports the
                        // server's effect_url as the result.
                        if (uploadFileModel != null && uploadFileModel.uploadUrlEntity != null) {
                            if (mLogUploadListener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLogUploadListener.onSuccess(uploadFileModel.uploadUrlEntity.effect_url);
                                    }
                                });
                            }
                            TrackLogResult result = new TrackLogResult();
                            result.url = uploadFileModel.uploadUrlEntity.effect_url;
                            // The tracking event carries the same effect_url and is sent from the
                            // network callback thread, not the main thread.
                            Trackers.getInstance().sendTrackData(result, "app_log_result", "basic");
                        } else {
                            if (mLogUploadListener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLogUploadListener.onFailure(1005, "UploadFileModel is Empty");
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(int id, String msg) {
                        // The network's id and message are dropped; the listener gets code 1005,
                        // the same code as the empty-model branch in onFinished.
                        LogUploader.delete(appZipFile);
                        if (mLogUploadListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLogUploadListener.onFailure(1005, "Upload Error");
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(int status) {
                // A failed token request deletes the zip, as does the empty-response branch above.
                LogUploader.delete(appZipFile);
                if (mLogUploadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLogUploadListener.onFailure(1004, "Get Token Failed");
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null for a null or empty list; otherwise each model becomes one object with type,
     * length, md5 and task.
     */
    private JSONArray getUploadRequestJson(List<UploadFileModel> entityList) {
        if (entityList == null || entityList.size() <= 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (UploadFileModel uploadFileModel : entityList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", uploadFileModel.type);
                obj.put("length", uploadFileModel.length);
                // The md5 field carries the Base64 form of the digest, not realMd5.
                obj.put("md5", uploadFileModel.base64);
                obj.put("task", uploadFileModel.task);
                // If any put throws JSONException, that model's object is never added, so the
                // array can hold fewer entries than the list.
                jsonArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * realMd5 holds the encoding produced by IKUploadMd5Utils, and base64 holds the NO_WRAP Base64
     * form, which has no line breaks so it fits in a JSON value.
     */
    private void generateMd5AndBase64(UploadFileModel uploadFileModel, File file) {
        // When no digest is returned, realMd5 and base64 are both left unset; when only Base64
        // encoding fails, base64 becomes an empty string.
        byte[] data = IKUploadMd5Utils.getMd5Digest(file);
        if (data != null) {
            uploadFileModel.realMd5 = IKUploadMd5Utils.encodeToString(data);
            String base64String = "";
            try {
                base64String = Base64.encodeToString(data, Base64.NO_WRAP);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            uploadFileModel.base64 = base64String;
        }
    }

    /**
     * appendToZip calls onZipped with the output file after a successful close, or onError with
     * the IOException after closing the stream.
     */
    public interface ZipFileListener {
        void onZipped(File oldFile);

        void onError(Exception e);
    }

}
