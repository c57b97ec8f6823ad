/*
 * URL builder for HttpWorkerWrapper's typed post methods. It starts at request type 0, copies the
 * current atom parameters from AtomService, and adds the stored app key as a header. It turns an
 * entity's non-null reflected fields into parameters and passes every URL through
 * ServiceInfoService.getUrl.
 */
package com.obronix.common.network.api;

import android.util.Log;

import com.wellara.core.framework.IKFramework;
import com.quavatro.cyvozo.network.builder.DefaultURLBuilder;
import com.quavatro.cyvozo.network.http.param.IParamEntity;
import com.obronix.common.atom.api.AtomService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends DefaultURLBuilder {
    /**
     * 构造实例,初始化
     */
    public NvwaURLBuilder() {
        super();
        setRequestType((byte) 0);
        // AtomService must be registered with IKFramework first; its map is read once here, so
        // later atom changes reach only builders created afterwards.
        AtomService atomService = IKFramework.getInstance().getService(AtomService.class);
        Map<String, String> atomParamsAsMap = atomService.getAtomParamsAsMap();
        setAtomParamsMap(atomParamsAsMap);

    }


    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        LinkedHashMap<String, String> headerMap = super.getHeaderMap();
        // put replaces any earlier header with this name; with no saved key, the value is an empty
        // string.
        headerMap.put("uberctx-_namespace_appkey_", NetworkCommonStorage.getAppKey());
        return headerMap;
    }

    @Override
    protected void parseParams(Map<String, Field> entityMap, IParamEntity entity, Map<String, Object> paramsMap) {
        if (entityMap != null) {
            try {
                for (Map.Entry<String, Field> ety : entityMap.entrySet()) {
                    Field f = ety.getValue();
                    // Null values are skipped; an IllegalAccessException ends the loop but keeps
                    // the parameters already added.
                    Object value = f.get(entity);
                    if (value != null) {
                        paramsMap.put(ety.getKey(), value);
                        Log.d("IKNetwork", "parse: entityMap.put" + ety.getKey() + "/value:" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
        }
    }

    @Override
    public String parseUrlInterceptor(String url) {
        return IKFramework.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }
}
