/*
 * Sends push registrations to the server as asynchronous JSON POSTs started off the calling
 * thread. The per-user calls use the configured register URL and include the user id, while the
 * device calls use the device register URL without it. Both share buildRequest's device fields
 * (app, version, brand, device id, ROM info, notification state), and the register variants add a
 * one-entry meta list with push type and token. URLs and fields come from PushFacade's push
 * config. A failed build drops the call silently, and network results are only logged.
 */
package com.quavatro.ikpush.register;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ikpush.PushFacade;
import com.quavatro.ikpush.utils.BuildProps;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.cyvozo.json.Jsons;
import com.quavatro.cyvozo.logger.IKLog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterHelper {

    private static final String TAG = "RegisterHelper";

    /**
     * Called by the vendor loaders when there is no user; the body carries no id field.
     */
    public static void registerByDeviceId(final Context context, final int pushType, final String token) {
        IKLog.i(TAG, String.format(Locale.US, "registerByDeviceId pushType = %d, token = %s", pushType, token));
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            if (request == null) {
                return;
            }
            // A list holding exactly one Meta for this push type and token.
            Object meta = new ArrayList<Meta>(1);
            ((ArrayList) meta).add(new Meta(pushType, token));
            request.reqBody.put("meta", meta);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int failureCode) {
                    Log.e(TAG, "registerByDeviceId onFailure: " + failureCode);
                }

                @Override
                public void onSuccess(Object response) {
                    Log.d(TAG, "registerByDeviceId onSuccess: " + response);
                }
            });
        });
    }

    /**
     * Posts the device request without the meta list.
     */
    public static void unRegisterByDeviceId(final Context context) {
        IKLog.i(TAG, "unRegisterByDeviceId");
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildDeviceCommonRequest(context);
            if (request == null) {
                return;
            }
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int failureCode) {
                    Log.e(TAG, "unRegister onFailure: " + failureCode);
                }

                @Override
                public void onSuccess(Object response) {
                    Log.d(TAG, "unRegister onSuccess: " + response);
                }
            });
        });
    }

    public static void register(final Context context, final int uid, final int pushType, final String token) {
        // Non-positive ids return before any logging or network work, so a caller passing 0 or -1
        // sends nothing.
        if (uid <= 0)
            return;
        IKLog.i(TAG, String.format(Locale.US, "initTxPush 开始register_zt uid = %d, pushType = %d, token = %s", uid, pushType, token));
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            if (request == null) {
                return;
            }
            Object meta = new ArrayList<Meta>(1);
            ((ArrayList) meta).add(new Meta(pushType, token));
            request.reqBody.put("meta", meta);
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int failureCode) {
                    IKLog.e(TAG, "register onFailure: " + failureCode);
                }

                @Override
                public void onSuccess(Object response) {
                    IKLog.d(TAG, "register onSuccess: " + response);
                }
            });
        });
    }

    /**
     * Posts the user request without meta; ids <= 0 are ignored as in register.
     */
    public static void unRegister(final Context context, final int uid) {
        if (uid <= 0)
            return;
        IKLog.i(TAG, "unRegister: uid = " + uid);
        PushUtils.executeInBackground(() -> {
            BaseRequest request = buildCommonRequest(context, uid);
            if (request == null) {
                return;
            }
            IKNetworkManager.getInstance().postAsyncHttp(request, new BaseResponse(BaseModel.class), new IKNetworkManager.NetworkCallback() {
                @Override
                public void onFailure(int failureCode) {
                    IKLog.e(TAG, "unRegister onFailure: " + failureCode);
                }

                @Override
                public void onSuccess(Object response) {
                    IKLog.d(TAG, "unRegister onSuccess: " + response);
                }
            });
        });
    }


    /**
     * makeUrl throws for an empty register URL; the exception is logged and null returned, which
     * makes the caller skip the post.
     */
    private static BaseRequest buildCommonRequest(Context context, int uid) {
        try {
            return buildRequest(context, makeUrl(getConfig().getRegisterUrl(), getConfig().getAtomMap()), uid);
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Like buildCommonRequest but with the device register URL and uid 0, so no id field is added.
     */
    private static BaseRequest buildDeviceCommonRequest(Context context) {
        try {
            return buildRequest(context, makeUrl(getConfig().getDeviceRegisterUrl(), getConfig().getAtomMap()), 0);
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    private static BaseRequest buildRequest(Context context, String url, int uid) {
        try {

            BaseRequest request = new BaseRequest();

            request.reqUrl = url;
            request.reqType = IKNetworkManager.REQ_TYPE.POST;
            request.buildType = IKNetworkManager.BUILD_TYPE.JSON;
            HashMap<String, Object> map = new HashMap<>();
            // Fixed platform code 2.
            map.put("platform", 2);
            map.put("app", getConfig().getAppName());
            map.put("version", getVersion(context));
            map.put("model", Build.BRAND);
            // uid 0 marks a device-level request and leaves out the id field; a real id is sent as
            // a string.
            if (uid != 0) {
                map.put("id", String.valueOf(uid));
            }
            map.put("device_id", getConfig().getSmid());

            // ROM info is serialized to a JSON string, so this field is a string nested inside the
            // JSON body.
            map.put("rom", Jsons.toJson(BuildProps.getRomInfo(context)));
            // 1 when notifications are enabled, else 0.
            map.put("notify_enable", PushUtils.isNotificationsEnabled(context) ? 1 : 0);

            request.reqBody = map;
            return request;
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 将版本名转为整数，除第一段外单位数段补零
     */
    private static int getVersion(Context context) {
        // Returns 0 when no PackageManager is available, which differs from the 1 returned on any
        // failure below.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return 0;
        }
        // Counts segments processed; only its zero value matters, marking the first segment.
        int version = 0;
        try {
            String ver = packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionName;
            StringBuilder sb = new StringBuilder();
            // Example: versionName "1.2.10" appends "1", then "02", then "10", giving 10210; later
            // segments longer than one character are kept as they are.
            for (String part : ver.split("\\.")) {
                if (version == 0) {
                    sb.append(part);
                } else {
                    if (part.length() == 1) {
                        sb.append("0");
                        sb.append(part);
                    } else {
                        sb.append(part);
                    }
                }
                version++;
            }
            // A null versionName, a non-numeric segment or a value beyond int range (for example
            // "1.2.3.4.5.6" gives 10203040506) throws and ends in the catch, which returns 1.
            return Integer.parseInt(sb.toString());
        } catch (Exception e) {
            IKLog.e(TAG, Log.getStackTraceString(e));
            return 1;
        }
    }

    /**
     * 组装URL地址
     *
     * @param baseUrl 基础url
     * @param params  参数列表
     */
    private static String makeUrl(String baseUrl, Map<String, String> params) {

        if (TextUtils.isEmpty(baseUrl)) {
            throw new IllegalArgumentException("URL为空");
        }

        StringBuilder url = new StringBuilder();

        // Three cases: a URL that already has a query gets "&", one not ending in "?" gets "?",
        // and one ending in "?" is used as is; for example "/r?x=1" becomes "/r?x=1&" before any
        // parameter.
        if (Uri.parse(baseUrl).getQueryParameterNames().size() != 0) {
            url.append(baseUrl).append("&");
        } else if (baseUrl.charAt(baseUrl.length() - 1) != '?') {
            url.append(baseUrl).append("?");
        } else {
            url.append(baseUrl);
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped entirely, key included.
                if (entry.getValue() == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();

                // No "&" directly after a trailing "?" or "&": "/p?" with a=1 and b=2 gives "/p?a=1&b=2".
                if (url.lastIndexOf("?") != (url.length() - 1) && url.lastIndexOf("&") != (url.length() - 1)) {
                    url.append("&");
                }

                try {
                    // Only values are URL-encoded as UTF-8; keys are appended unchanged.
                    url.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return url.toString();
    }

    private static PushFacade.PushConfig getConfig() {
        return PushFacade.getInstance().getPushConfig();
    }

    /**
     * One push type and token pair; the loaders pass 9 for OPPO and 10 for vivo.
     */
    private static class Meta implements Serializable {
        int push_type;
        String token;

        Meta(int push_type, String token) {
            this.push_type = push_type;
            this.token = token;
        }

    }
}
