/*
 * Supplies IKLogUploadManager with a context, business name and URLs. The two defaulted URLs must
 * be overridden, or init throws.
 */
package com.quavatro.cyvozo.log.upload.manager;

import android.content.Context;

public interface LogUploadConfig {
    Context getContext();

    String getBizName();

    @Deprecated
    String getUid();//此处一般是用户的userId

    String getTokenUrl();

    default String getResultUpdateUrl() {
        return "";
    }

    default String getStatusQueryUrl() {
        return "";
    }
}
