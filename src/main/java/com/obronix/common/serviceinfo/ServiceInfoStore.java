package com.obronix.common.serviceinfo;

import com.quavatro.cyvozo.base.utils.io.PreferenceStore;
import com.obronix.common.serviceinfo.model.ServerUrlModel;
import com.obronix.common.serviceinfo.model.ServiceInfoModel;

/**
 * Service URLs kept as JSON in a preference whose default is the built-in set.
 */
class ServiceInfoStore {
    private final PreferenceStore.StringStore cache;

    ServiceInfoStore(PreferenceStore.StringStore cacheWithBuiltInDefault) {
        this.cache = cacheWithBuiltInDefault;
    }

    String getUrl(String key) {
        ServiceInfoModel model = Parser.parse(cache.get());
        if (model != null && model.urls != null) {
            for (ServerUrlModel url : model.urls) {
                if (url != null && key.equals(url.key)) {
                    return url.url;
                }
            }
        }
        return "";
    }

    String getMd5() {
        ServiceInfoModel model = Parser.parse(cache.get());
        return model == null || model.md5 == null ? "" : model.md5;
    }

    void update(ServiceInfoModel model) {
        cache.set(Parser.toJson(model));
    }

    /**
     * Drops the cached set, so the built-in one applies again.
     */
    void clear() {
        cache.set(null);
    }
}
