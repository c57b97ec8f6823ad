/*
 * Message body that sendMessage turns into JSON with Gson: c carries the caller's parameters, and
 * uids, when set, lists the target user ids.
 */
package com.obronix.common.nvwaconnsdk.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

import java.util.List;
import java.util.Map;

public class NvwaConnMessageBodyEntity implements ProguardKeep{
    public List<Long> uids;
    public Map<String, Object> c;
    public NvwaConnMessageBodyEntity(){}

    public NvwaConnMessageBodyEntity(Map<String, Object> params){
        this.c = params;
    }

    public NvwaConnMessageBodyEntity(List<Long> uids, Map<String, Object> params){
        this.uids = uids;
        this.c = params;
    }
}
