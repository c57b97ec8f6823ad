/*
 * Request parameters extended with a generic extra field.
 */
package com.obronix.common.baselibcomponent.http;

import com.obronix.common.network.api.NvwaParamEntity;

public class NvwaExtraParamEntity<T> extends NvwaParamEntity {

    public T extra;
}
