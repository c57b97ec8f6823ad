/*
 * Contract for turning a @Track-annotated object into a TrackData record and for taking that
 * record back once it is uploaded.
 */
package com.quavatro.inke.base.track;

public interface TrackDataFactory {

    /**
     * 根据<code>info</code>的标注， 构造一个<code>TrackData</code>对象
     *
     * 该方法内部会进行对像上@{@link com.quavatro.inke.base.track.Track}标注的解析，
     * 并对其内容进行组装
     */
    TrackData createTrackData(Object info);

    /**
     * 回收对象
     */
    void recycleTrackData(TrackData data);
}
