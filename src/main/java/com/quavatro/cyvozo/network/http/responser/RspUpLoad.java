/*
 * Upload response that keeps its own ReqUploadParam, logs the body and accepts any non-null body
 * as parsed.
 */
package com.quavatro.cyvozo.network.http.responser;

import android.util.Log;

import com.quavatro.cyvozo.network.upload.param.ReqUploadParam;

import org.json.JSONObject;

/**
 * Result of a queued upload; a JSON body is judged by its dm_error like any other response.
 */
public class RspUpLoad extends BaseInkeResponser {
    @Override
    public boolean isSuccess(JSONObject root) {
        // Delegates unchanged, so an absent dm_error still means success.
        return super.isSuccess(root);
    }

    private ReqUploadParam reqUploadParam;

    public ReqUploadParam getReqUploadParam() {
        return reqUploadParam;
    }

    public void setReqUploadParam(ReqUploadParam reqUploadParam) {
        this.reqUploadParam = reqUploadParam;
    }

    @Override
    public boolean parserBody(String result, JSONObject jsonObject) {
        Log.d("IKNetwork", "result: " + result + " jsonObject: " + jsonObject);
        return result != null;
    }

    /**
     * Returns the upload param set here, not the inherited paramEntity field, which parser still
     * uses for its failure log.
     */
    @Override
    public ReqUploadParam getParamEntity() {
        return reqUploadParam;
    }
}
