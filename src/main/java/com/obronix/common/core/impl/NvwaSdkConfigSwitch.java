/*
 * Eager singleton that asks the dynamic-config endpoint for a single key and caches that key's
 * on/off value. crash_log_switch stays 0 until a successful response contains an item matching the
 * key. getCrashLogSwitch then reads the cached value. A failed request is only logged and leaves
 * the previous value in place.
 */
package com.obronix.common.core.impl;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaExtraParamEntity;
import com.obronix.common.baselibcomponent.http.NvwaHttpResponse;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * @description livesdk-开关接口管理类
 */
public class NvwaSdkConfigSwitch {

    private static final NvwaSdkConfigSwitch ourInstance = new NvwaSdkConfigSwitch();
    public static NvwaSdkConfigSwitch getInstance() {
        return ourInstance;
    }
    private NvwaSdkConfigSwitch() {

    }

    private static final String KEY_CRASH_LOG_SWITCH = "nvwa_crash_log_switch";
    // crash log开关
    private int crash_log_switch;

    /**
     * 初始化Nvwa SDK动态开关
     */
    public void initNvwaConfig() {
        // The request carries a list of keys, and its URL is resolved through NvwaURLBuilder from
        // the annotation key DYNCONFIG_CFG_GET.
        DynconfigReqParam reqParam = new DynconfigReqParam();
        reqParam.keys.add(KEY_CRASH_LOG_SWITCH);
        RspNvwaDefault<DynconfigEntity> rspDefault = new RspNvwaDefault<>(DynconfigEntity.class);
        // The raw response is wrapped in NvwaHttpResponse so that success and the parsed entity
        // can be checked.
        HttpWorkerWrapper.post(reqParam, rspDefault, null, (byte) 0)
                .map(rsp -> new NvwaHttpResponse<DynconfigEntity>(rsp))
                .subscribe(new Action1<NvwaHttpResponse<DynconfigEntity>>() {
                    @Override
                    public void call(NvwaHttpResponse<DynconfigEntity> response) {
                        // A null response, an unsuccessful one, or missing configs leaves the
                        // switch unchanged.
                        if (response != null && response.isSuccess()) {
                            DynconfigEntity entity = response.getResultEntity();
                            if (entity != null && entity.configs != null) {
                                for (DynconfigEntity.DynconfigItem item : entity.configs) {
                                    // Keys match without regard to case, and if several items
                                    // match, the last one wins.
                                    if (KEY_CRASH_LOG_SWITCH.equalsIgnoreCase(item.key)) {
                                        crash_log_switch = item.onoff;
                                    }
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are logged only, with no retry, so the switch keeps whatever
                        // value it had before.
                        IKLog.e("NvwaSdkConfigSwitch", "initNvwaConfig() throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Returns 0 before any successful response, or when the response has no matching key.
     */
    public int getCrashLogSwitch() {
        return crash_log_switch;
    }

    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "DYNCONFIG_CFG_GET")
    public static class DynconfigReqParam extends NvwaExtraParamEntity {
        @SerializedName("keys")
        List<String> keys = new ArrayList<>();
    }

    /**
     * Gson target for the response, a list of items each holding a key, an on/off int and an
     * optional JSON payload.
     */
    public static class DynconfigEntity extends BaseDataEntity {
        @SerializedName("configs")
        public List<DynconfigItem> configs;

        public static class DynconfigItem extends BaseDataEntity {
            @SerializedName("key")
            public String key;
            @SerializedName("onoff")
            public int onoff;
            @SerializedName("data")
            public JSONObject data;
        }
    }
}
