/*
 * Empty ParamEntity subclass; all behavior comes from the inherited class.
 */
package com.obronix.common.network.api;

import com.quavatro.cyvozo.network.http.param.ParamEntity;

public class NvwaParamEntity extends ParamEntity {

}
