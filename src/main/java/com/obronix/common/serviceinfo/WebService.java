package com.obronix.common.serviceinfo;

import android.text.TextUtils;

import com.obronix.common.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.network.http.HttpWorker;
import com.quavatro.cyvozo.network.http.responser.RspInkeDefault;

import rx.Observable;

/**
 * Fetches a service info set: from the environment's update URL (with the set's kind and the md5
 * held), or from a backup URL as it is.
 */
class WebService {

    static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfo(boolean nvwa, String md5) {
        String url = ServiceInfoStorage.getPublicEnv() == 2 ? ServiceInfoStorage.getTestUrl() : ServiceInfoStorage.getPublicUrl();
        if (TextUtils.isEmpty(url)) {
            return Observable.empty();
        }
        return reqServiceInfoFromBackupHost(url + (url.contains("?") ? "&" : "?") + "nvwa=" + (nvwa ? 1 : 0) + "&md5=" + md5);
    }

    static Observable<RspInkeDefault<ServiceInfoModel>> reqServiceInfoFromBackupHost(String url) {
        return HttpWorker.getInstace(ServiceInfoContext.getAppContext()).get(url, new RspInkeDefault<>(ServiceInfoModel.class));
    }
}
