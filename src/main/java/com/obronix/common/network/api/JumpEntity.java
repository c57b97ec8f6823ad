/*
 * Gson mapping of a response's jump object; RspNvwaDefault hands it to the interceptor's global
 * dialog hook only when url is non-empty.
 */
package com.obronix.common.network.api;

import com.google.gson.annotations.SerializedName;

public class JumpEntity {
    @SerializedName("una")
    public boolean una;

    @SerializedName("url")
    public String url;

    @SerializedName("ccl")
    public String ccl;

    @SerializedName("cfm")
    public String cfm;

    @SerializedName("ctt")
    public String ctt;

    @SerializedName("jt")
    public int jt;

    @SerializedName("tt")
    public String tt;
}
