package com.quavatro.cyvozo.log.upload.model;

import com.wellara.core.network.model.BaseModel;

/**
 * Reply of the log-task status query; status 1 asks the app to upload its logs.
 */
public class QueryStatusModel extends BaseModel {
    public Data data;

    public static class Data {
        public int status;
    }
}
