/*
 * Uploads one local file in two network steps and reports to an UploadListener on the main thread.
 * The final upload overload checks the UploadConfig from IKUploadManager, the path and the file.
 * It then describes the file by size, task, opt and MD5 and POSTs that to the config's token URL,
 * with UploadAtomManager's parameters as the query. The reply's first entry gives a URL and
 * headers, and the file is PUT there. Failure codes are 1006 for no config, 1002 for an empty
 * path, 1001 for a missing file, 1004 for the token step and 1005 for the PUT.
 */
package com.quavatro.cyvozo.file.upload.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.http.ProgressListener;
import com.wellara.core.network.http.UploadRequest;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.file.upload.model.ReqUploadUrlModel;
import com.quavatro.cyvozo.file.upload.model.ReqUploadUrlParamEntity;
import com.quavatro.cyvozo.file.upload.model.UploadFileModel;
import com.quavatro.cyvozo.file.upload.model.UploadUrlResultEntity;
import com.quavatro.cyvozo.file.upload.utils.IKUploadMd5Utils;
import com.quavatro.cyvozo.json.Jsons;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * Bound to the main looper; every listener callback below is posted through it, so listeners
     * run on the main thread whatever thread the network callbacks use.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Extras go into the shared UploadAtomManager map and stay there for later uploads, since
     * nothing here removes them.
     */
    public void upload(String type, String filePath, HashMap<String, String> urlMap, HashMap<String, String> extras, String opt, final UploadListener listener) {
        if (extras != null) {
            UploadAtomManager.getInstance().setExtras(extras);
        }
        upload(type, filePath, urlMap, opt, listener);
    }

    /**
     * Only the task entry of urlMap is read; a null map gives an empty task, which the next step
     * replaces with a default.
     */
    public void upload(String type, String filePath, HashMap<String, String> urlMap, String opt, final UploadListener listener) {
        String task = urlMap != null ? urlMap.get("task") : "";
        upload(type, filePath, task, opt, listener);
    }

    /**
     * Nothing is returned: every outcome, including the early checks, arrives later through
     * listener, and a null listener gets no report.
     */
    public void upload(String type, String filePath, String task, String opt, final UploadListener listener) {

        final UploadConfig uploadConfig = IKUploadManager.getInstance().getUploadConfig();
        if (uploadConfig == null) {
            if (listener != null) {
                // Early failures are posted rather than called directly, so the listener hears
                // back only after upload has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1006, "config is null!");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1002, "file path is empty!");
                    }
                });
            }
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(1001, "no such file!");
                    }
                });
            }
            return;
        }

        final ReqUploadUrlModel reqUploadUrlModel = new ReqUploadUrlModel();
        ArrayList<UploadFileModel> entityList = new ArrayList<>();

        final UploadFileModel uploadFileModel = new UploadFileModel();
        uploadFileModel.filePath = file.getAbsolutePath();
        uploadFileModel.type = type;
        uploadFileModel.length = file.length();
        // An empty task falls back to the config's biz name, a slash and the current time in
        // milliseconds; a null or empty opt is sent as an empty string.
        uploadFileModel.task = TextUtils.isEmpty(task)?uploadConfig.getBizName() + "/" + System.currentTimeMillis():task;
        uploadFileModel.opt = TextUtils.isEmpty(opt)?"":opt;

        reqUploadUrlModel.uid = uploadConfig.getUid();
        // Must run before the request JSON is built, because the JSON's md5 field is read from the
        // base64 set here.
        generateMd5AndBase64(uploadFileModel, file);
        entityList.add(uploadFileModel);
        reqUploadUrlModel.entityList = entityList;

        HashMap<String, Object> uploadRequestMap = new HashMap<>();
        // The model list goes out to JSON and back as ReqUploadUrlParamEntity objects, so only
        // type, length, md5, task and opt reach the body under the key resource.
        uploadRequestMap.put("resource", Jsons.parseJson2List(getUploadRequestJson(reqUploadUrlModel.entityList).toString(), ReqUploadUrlParamEntity.class));


        BaseRequest request = new BaseRequest();
        // Runs after any extras were merged, so the config's uid replaces a uid passed in extras.
        // The whole atom map then becomes the token URL's query.
        UploadAtomManager.getInstance().setUid(uploadConfig.getUid());
        request.reqUrl = makeUrl(uploadConfig.getTokenUrl(), UploadAtomManager.getInstance().getAtomMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
        request.reqBody = uploadRequestMap;

        BaseResponse<UploadUrlResultEntity> response = new BaseResponse<>(UploadUrlResultEntity.class);

        // A failed request and a reply without a first entry that has headers both end as 1004.
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<UploadUrlResultEntity>() {
            @Override
            public void onFailure(int i) {
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(1004, "Get Token Failed");
                        }
                    });
                }
            }

            @Override
            public void onSuccess(UploadUrlResultEntity uploadUrlResultEntity) {
                if (uploadUrlResultEntity != null && uploadUrlResultEntity.response != null && uploadUrlResultEntity.response.size() > 0 && uploadUrlResultEntity.response.get(0) != null && uploadUrlResultEntity.response.get(0).headers != null) {
                    // This is the model built above, the list's only element, so the token reply,
                    // upload state and MD5 all sit on one object.
                    final UploadFileModel uploadFileModel = reqUploadUrlModel.entityList.get(0);
                    uploadFileModel.uploadUrlEntity = uploadUrlResultEntity.response.get(0);
                    uploadFileModel.uploadState = 0;
                    //处理Headers，每个header取第一个值
                    Map<String, List<String>> headers = new LinkedHashMap<>(uploadFileModel.uploadUrlEntity.headers);
                    LinkedHashMap<String, String> uploadUrlHeadersMap = new LinkedHashMap<>();
                    // A header whose value list is null or starts with null is left out of the
                    // PUT; the reply's header order is kept.
                    for (String key : headers.keySet()) {
                        List<String> list = headers.get(key);
                        if (list != null && list.get(0) != null) {
                            uploadUrlHeadersMap.put(key, list.get(0));
                        }
                    }
                    //上传文件
                    UploadRequest uploadRequest = new UploadRequest();
                    uploadRequest.filePath = uploadFileModel.filePath;
                    uploadRequest.reqUrl = uploadFileModel.uploadUrlEntity.url;
                    uploadRequest.reqType = IKNetworkManager.REQ_TYPE.PUT;
                    // Content-Type comes only from the reply's headers, and is null if they lack
                    // it.
                    uploadRequest.contentType = uploadUrlHeadersMap.get("Content-Type");

                    IKNetworkManager.getInstance().putAsyncHttp(uploadRequest, uploadUrlHeadersMap, new ProgressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(final long totalSize, final long currSize, boolean isCache, int cbind) {
                            if (listener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgress(totalSize, currSize);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFinished() {
                            // Reports effect_url when the reply gave a non-empty one, and
                            // otherwise the PUT URL itself, each with realMd5.
                            if (uploadFileModel != null && uploadFileModel.uploadUrlEntity != null && !TextUtils.isEmpty(uploadFileModel.uploadUrlEntity.effect_url)) {
                                final String uploadUrl = uploadFileModel.uploadUrlEntity.effect_url;
                                if (listener != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess(uploadUrl, uploadFileModel.realMd5);
                                        }
                                    });
                                }
                            } else {
                                if (listener != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccess(uploadFileModel.uploadUrlEntity.url, uploadFileModel.realMd5);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFailure(int cbind, String error_msg) {
                            // The network layer's code and message are dropped; the listener
                            // always gets 1005.
                            if (listener != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFailure(1005, "Upload Error");
                                    }
                                });
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(1004, "Get Token Failed");
                            }
                        });
                    }
                }
            }
        });

    }


    /**
     * 根据组装上传list
     */
    private JSONArray getUploadRequestJson(List<UploadFileModel> entityList) {
        // Builds one JSON object per model with the five fields the token request needs, where md5
        // carries the base64 digest. A model that fails to serialize is skipped after its trace
        // prints, and a null or empty list returns null.
        if (entityList != null && entityList.size() > 0) {
            JSONArray array = new JSONArray();
            for (UploadFileModel entity : entityList) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", entity.type);
                    json.put("length", entity.length);
                    json.put("md5", entity.base64);
                    json.put("task", entity.task);
                    json.put("opt", entity.opt);
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * 计算md5
     */
    private void generateMd5AndBase64(UploadFileModel uploadFileModel, File file) {
        // Encodes one digest two ways. realMd5 from IKUploadMd5Utils goes back to the listener on
        // success, while the NO_WRAP base64 text, which has no line breaks, goes into the token
        // request. With a null digest, neither field is set here.
        byte[] resultByte = IKUploadMd5Utils.getMd5Digest(file);
        if (resultByte != null) {
            uploadFileModel.realMd5 = IKUploadMd5Utils.encodeToString(resultByte);
            String base64 = "";
            try {
                base64 = Base64.encodeToString(resultByte, Base64.NO_WRAP);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            uploadFileModel.base64 = base64;
        }
    }


    /**
     * 拼接url参数
     */
    private String makeUrl(String url, Map<String, String>... maps) {

        // IllegalAccessError is an Error, not an Exception, so it passes through catch (Exception)
        // blocks.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuffer builder = new StringBuffer();

        final Uri uri = Uri.parse(url);
        final Set<String> names = uri.getQueryParameterNames();
        // Keeps the URL as it is if it already has a query, so the loop adds "&", and adds "?"
        // otherwise. A URL that ends in "?" is appended to as it is.
        if (names.size() != 0) {
            builder.append(url);
        } else if (url.charAt(url.length() - 1) != '?') {
            builder.append(url + "?");
        } else {
            builder.append(url);
        }

        if (maps != null) {
            for (Map<String, String> map : maps) {
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        // Entries with null values are skipped; keys are appended as they are and
                        // values are URL-encoded as UTF-8. Example: a URL with no query plus the
                        // map {uid=7, name=a b} gives url?uid=7&name=a+b, in the HashMap's
                        // iteration order.
                        if (entry.getValue() == null) {
                            continue;
                        }
                        String key = entry.getKey();
                        String value = entry.getValue().toString();

                        if (builder.lastIndexOf("?") != builder.length() - 1) {
                            builder.append("&");
                        }
                        try {
                            builder.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return builder.toString();
    }


}
