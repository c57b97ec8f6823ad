package com.quavatro.inke.base.track;

import java.util.List;

/**
 * 数据上传
 */
public interface DataUploader {

    /**
     * 需要完成以下两点要求：
     * <ul>
     * <li>
     *   数据upload完成后，调用<code>recycleAction</code>. 以回收对象
     * </li>
     * <li>
     *   如果遇到实时数据一直发送不出去的情况，请调用<code>nonRealTimeAction</code>，以将数据转为非实时发送
     * </li>
     * </ul>
     */
    void upload(List<TrackData> data, Runnable recycleAction, Runnable nonRealTimeAction);
}
