/*
 * Parsed incoming message: the "tp" type decides routing, liveid is kept as text, and the "bd"
 * body stays a raw JsonElement; toJson writes it back through the shared GsonManager instance.
 */
package com.obronix.common.newconnection.api.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.utils.GsonManager;

public class MsgItemResEntity {
    @SerializedName("bd")
    public JsonElement body;
    @SerializedName("liveid")
    public String liveid;
    @SerializedName("tp")
    public String type;

    public String toJson() {
        return GsonManager.getInstance().toJson(this);
    }
}
