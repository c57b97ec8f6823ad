/*
 * Enumerates the log categories carried by a Track annotation, each with a fixed lowercase name
 * that DefaultTrackDataFactory writes into TrackData.type through getName.
 */
package com.quavatro.inke.base.track;

import com.quavatro.inke.base.track.utils.CollectionUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 日志分类
 */
public enum  LogType implements Serializable {
    /**
     * 点击事件
     */
    Click,
    /**
     * 页面访问
     */
    Visit,

    /**
     * 基础数据
     */
    Basic,
    /**
     * 质量数据
     */
    Quality,
    /**
     * 行为数据
     */
    Action,
    /**
     * 批量数据
     */
    Batch,

    /**
     * 其他
     */
    Other;

    /**
     * Each of the seven constants has an entry, so getName of any constant returns its lowercase
     * name; for example, Quality gives "quality".
     */
    public static final Map<LogType, String> type2NameMap = CollectionUtils.dict(CollectionUtils.pair(LogType.Click, "click"),
            CollectionUtils.pair(LogType.Visit, "visit"),

            CollectionUtils.pair(LogType.Basic, "basic"),
            CollectionUtils.pair(LogType.Quality, "quality"),
            CollectionUtils.pair(LogType.Action, "action"),
            CollectionUtils.pair(LogType.Batch, "batch"),
            CollectionUtils.pair(LogType.Other, "other"));

    public static String getName(LogType type) {
        return type2NameMap.get(type);
    }

}
