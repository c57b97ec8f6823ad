/*
 * Gson-mapped base for responses that carry an error code and message; isSuccess is true only when
 * dm_error equals zero.
 */
package com.obronix.common.network.api;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class BaseModel implements ProguardKeep {

    private static final int CODE_SUCCESS = 0;

    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    public boolean isSuccess() {
        return dm_error == CODE_SUCCESS;
    }
}
